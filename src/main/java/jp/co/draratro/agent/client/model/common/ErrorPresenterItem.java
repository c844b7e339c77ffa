/*
 * Presents an ErrorPresentation. After acquiring audio output it speaks the presentation's
 * messages through the base class. If no message yields a work item, it plays the "Error" tone
 * instead, releases audio and reports NO_ERROR.
 */
package jp.co.draratro.agent.client.model.common;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.service.lib.sound.SoundPlayManager;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.ErrorPresentation;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.Collections;
import java.util.List;

import jp.co.draratro.agent.client.audio.bt.BtAudioUsage;
import jp.co.draratro.agent.client.audio.bt.BtManager;
import jp.co.draratro.agent.client.dialog.task.presentation.PresentationContext;
import jp.co.draratro.agent.client.model.dialog.PresenterParam;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterWorkItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Final subclass of BasePresenterItem; it keeps its own references to the Bluetooth and sound
 * managers, taken from the same param the base class uses.
 */
public final class ErrorPresenterItem extends BasePresenterItem {

    private final Logger mLogger = LoggerFactory.getLogger(ErrorPresenterItem.this.getClass().getSimpleName());

    private final BtManager mBtManager;
    private final SoundPlayManager mSoundPlayManager;

    public ErrorPresenterItem(PresenterParam param) {
        super(param);
        mBtManager = param.getBtManager();
        mSoundPlayManager = param.getSoundPlayManager();
    }

    @Override
    public void runPresentation(Presentation presentation, final PresentationContext presentationContext, final PresenterItemListener listener) throws InterruptedException {
        // Any other presentation type throws IllegalArgumentException before any audio is
        // requested.
        Preconditions.checkArgument(presentation instanceof ErrorPresentation);
        // When audio output cannot be acquired, the item completes with
        // SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED and no speech work is created.
        if (!mBtManager.acquireAudio(BtAudioUsage.OUT_DEFAULT)) {
            // Not publish speech on device, immidiately end presentation.
            listener.onCompletedPresentation(SAgentErrorCode.SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED);
            return;
        }

        final ErrorPresentation errorPresentation = (ErrorPresentation) presentation;
        mLogger.debug("error :{}", errorPresentation.getError());
        // The single presentation is wrapped in a list so that the base class's builder can filter
        // its messages.
        List<Presentation> presentations = Collections.singletonList(presentation);
        List<PresenterWorkItem> workItems = createPresenterTtsWorkItem(presentations);
        // Empty when every message is a remark, is null, or has neither a sentence nor a key.
        if (workItems.isEmpty()) {
            // In case text is empty, play error tone
            mSoundPlayManager.startPlay("Error", mBtManager.getActualAudioStreamType(), 0, 0, 300, 0);
            // This path releases audio and reports completion itself, right after startPlay is
            // called.
            mBtManager.releaseAudio(true);
            listener.onCompletedPresentation(SAgentErrorCode.NO_ERROR);
        } else {
            // Here the listener is called by doPresenterWorkItems, with the first failing code or
            // NO_ERROR.
            doPresenterWorkItems(presentationContext, workItems, listener);
        }
    }
}
