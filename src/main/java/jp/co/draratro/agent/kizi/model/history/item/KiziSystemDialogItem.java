/*
 * Wraps a system response's error code and presentation set for the dialog history. It also keeps
 * a SystemDialogItemBuilder copy of them in JSON form. The direct fields are transient, so after
 * Java deserialization both getters answer from that builder instead.
 */
package jp.co.draratro.agent.kizi.model.history.item;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.io.Serializable;

import jp.co.draratro.agent.client.dialog.task.presentation.PresentationSet;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;
import jp.co.draratro.agent.client.model.history.item.SystemDialogItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * System dialog item for Kizi.
 */
public class KiziSystemDialogItem extends SystemDialogItem implements Serializable {

    /** Logger. */
    private final transient Logger mLogger = LoggerFactory.getLogger(KiziSystemDialogItem.class);

    /**
     * Transient like mErrorCode, so both are null after Java deserialization and the getters below
     * fall back to mSystemDialogItemBuilder.
     */
    private transient final PresentationSet mPresentationSet;

    private transient final SAgentErrorCode mErrorCode;

    private SystemDialogItemBuilder mSystemDialogItemBuilder;

    private static final long serialVersionUID = -2L;

    public KiziSystemDialogItem(SAgentErrorCode errorCode, RecipeResult recipeResult) {
        super(errorCode, recipeResult);
        mErrorCode = errorCode;
        mPresentationSet = recipeResult.getPresentationSet();
        // Built eagerly so the snapshot exists before any serialization; recipeResult and its
        // presentation set must be non-null, or this throws.
        mSystemDialogItemBuilder = new SystemDialogItemBuilder(mErrorCode, mPresentationSet);


    }

    @Override
    public PresentationSet getPresentationSet() {
        if (mPresentationSet == null) {
            return mSystemDialogItemBuilder.getPresentationSet();
        } else {
            return mPresentationSet;
        }
    }

    @Override
    public SAgentErrorCode getErrorCode() {
        if (mErrorCode == null) {
            return mSystemDialogItemBuilder.getErrorCode();
        } else {
            return mErrorCode;
        }
    }
}
