/*
 * Runs the find-phone presentation. It checks the presentation type, gives up Bluetooth audio,
 * launches the find-phone alert screen through FindphoneAlert using the Context from
 * PresenterParam, and reports success.
 */
package jp.co.draratro.agent.client.model.recipe.findphone;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.findphone.presentation.p2.FindphonePresentation;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import jp.co.draratro.agent.client.audio.bt.BtManager;
import jp.co.draratro.agent.client.dialog.task.presentation.PresentationContext;
import jp.co.draratro.agent.client.model.common.BasePresenterItem;
import jp.co.draratro.agent.client.model.common.PresenterItemListener;
import jp.co.draratro.agent.client.model.dialog.PresenterParam;

/**
 * Presentation item for findphone.
 *
 */
public final class FindphonePresenterItem extends BasePresenterItem {
    private Context mContext;
    private BtManager mBtManager;

    /**
     * Constructor.
     *
     * @param presenterParam Parameters that passed from PresenterAction.
     */
    public FindphonePresenterItem(final PresenterParam presenterParam) {
        super(presenterParam);
        mContext = presenterParam.getContext();
        mBtManager = presenterParam.getBtManager();
    }

    @Override
    public void runPresentation(Presentation presentation, final PresentationContext context,
            final PresenterItemListener listener) throws InterruptedException {
        // Any presentation other than a FindphonePresentation, including null, makes Guava throw
        // IllegalArgumentException before audio is touched.
        Preconditions.checkArgument(presentation instanceof FindphonePresentation);

        // Audio is released before the alert activity is started.
        mBtManager.releaseAudio(false);

        // enable alert
        FindphoneAlert alert = new FindphoneAlert(mContext);
        alert.startFindphone();

        // Completion is reported as soon as the activity launch is requested. The listener does
        // not wait for the user to dismiss the alert.
        listener.onCompletedPresentation(SAgentErrorCode.NO_ERROR);
    }

}
