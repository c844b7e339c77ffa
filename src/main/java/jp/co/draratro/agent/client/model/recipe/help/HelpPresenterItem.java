/*
 * Handles a help presentation by completing at once. runPresentation stores the presentation if it
 * is a HelpPresentation, logs a debug message when its function is HELP_LIST, and reports NO_ERROR
 * to the listener on every path. The Context and the VoiceModel are read from PresenterParam when
 * the object is built.
 */
package jp.co.draratro.agent.client.model.recipe.help;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.p2.HelpPresentation;
import com.draratro.csx.sagent.recipe.help.presentation.p2.HelpFunction;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import jp.co.draratro.agent.client.dialog.task.presentation.PresentationContext;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.common.BasePresenterItem;
import jp.co.draratro.agent.client.model.common.PresenterItemListener;
import jp.co.draratro.agent.client.model.dialog.PresenterParam;
import jp.co.draratro.agent.client.model.voice.VoiceModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * help recipe's present.
 */
public class HelpPresenterItem extends BasePresenterItem {

    /**
     * Presentation object.
     */
    private HelpPresentation mHelpPresentation;
    /**
     * Logger.
     */
    private Logger mLogger = LoggerFactory.getLogger(HelpPresenterItem.class);
    /**
     * VoiceModel object.
     */
    private VoiceModel mVoiceModel;
    /**
     * Context object.
     */
    private Context mContext;

    /**
     * Constructor.
     *
     * @param param Parameters that passed from PresenterAction.
     */
    public HelpPresenterItem(final PresenterParam param) {
        super(param);
        mContext = param.getContext();
        // The cast throws ClassCastException at construction if the object returned for
        // ModelType.VOICE is not a VoiceModel.
        mVoiceModel = (VoiceModel) param.getModel(ModelType.VOICE);
    }

    @Override
    public void runPresentation(final Presentation presentation, final PresentationContext context,
            final PresenterItemListener listener) throws InterruptedException {

        // Kept in a field, so each call overwrites it, and a non-help presentation stores null.
        mHelpPresentation = getHelpPresentation(presentation);

        // Null or non-help input is not treated as an error here, because the listener still gets
        // NO_ERROR.
        if (mHelpPresentation == null) {
            listener.onCompletedPresentation(SAgentErrorCode.NO_ERROR);
            return;
        }

        // Only HELP_LIST is singled out, and for it nothing is opened, only logged. Any other
        // function falls through to the same completion.
        if ((HelpFunction) mHelpPresentation.getRecipeFunction() == HelpFunction.HELP_LIST) {
            mLogger.debug("onEvent : Nothing to do. FAQ website is closed");
        }

        listener.onCompletedPresentation(SAgentErrorCode.NO_ERROR);
        return;
    }

    /**
     * instanceof is false for null, so null input also yields null rather than an exception.
     */
    private HelpPresentation getHelpPresentation(Presentation presentation) {
        return (presentation instanceof HelpPresentation) ? (HelpPresentation) presentation : null;
    }

    /**
     * Create intent for web view.
     *
     * @param url url string
     * @return   Intent
     */
    private Intent createWebViewIntent(final String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        return intent;
    }
}
