/*
 * Records one system turn of the dialog: the error code and presentation set taken from a recipe
 * result, plus the creation time. It also serves as a SystemUtteranceLog, and getPresentation
 * picks one presentation out of the set by type. The error code and presentation set are
 * transient, so only the timestamp belongs to the serialized form.
 */
package jp.co.draratro.agent.client.model.history.item;

import static com.google.common.base.Preconditions.checkNotNull;

import android.support.annotation.NonNull;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.io.Serializable;
import java.util.Calendar;

import jp.co.draratro.agent.client.dialog.task.presentation.PresentationSet;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;
import jp.co.draratro.agent.client.model.logger.SystemUtteranceLog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemDialogItem implements DialogItem, SystemUtteranceLog, Serializable {
    private static final long serialVersionUID = 2083426002444714015L;
    private final transient Logger mLogger = LoggerFactory.getLogger(SystemDialogItem.class);

    private final transient SAgentErrorCode mErrorCode;
    @NonNull
    private final transient PresentationSet mPresentationSet;
    private final long mTimeStamp;

    /**
     * The error code is stored unchecked and may be null. The result and its presentation set must
     * both be non-null, or NullPointerException is thrown.
     */
    public SystemDialogItem(final SAgentErrorCode errorCode, final @NonNull RecipeResult result) {
        checkNotNull(result);

        mErrorCode = errorCode;
        mPresentationSet = checkNotNull(result.getPresentationSet());
        mTimeStamp = Calendar.getInstance().getTimeInMillis();
    }

    @Override
    @NonNull
    public PresentationSet getPresentationSet() {
        return mPresentationSet;
    }

    @Override
    public SAgentErrorCode getErrorCode() {
        return mErrorCode;
    }

    @Override
    public long getTimeStamp() {
        return mTimeStamp;
    }

    /**
     * Scans the presentations in set order and returns the first whose class is searchClass or a
     * subclass of it, or null when none matches. For example, passing Presentation.class returns
     * the first presentation in the set. The cast to T is unchecked, so a caller that assigns the
     * result to a type the match does not have gets a ClassCastException at that assignment.
     */
    public <T extends Presentation> T getPresentation(@NonNull final Class<? extends Presentation> searchClass) {
        checkNotNull(searchClass);

        Presentation result = null;
        for (Presentation presentation : getPresentationSet().getPresentations()) {
            if (searchClass.isAssignableFrom(presentation.getClass())) {
                result = presentation;
                break;
            }
        }
        if (result == null) {
            return null;
        } else {
            return (T) result;
        }
    }
}
