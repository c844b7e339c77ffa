/*
 * Presents an SAgentErrorPresentation according to its error code. A headset-disconnect code is
 * reported as done with no output. A resource-version mismatch plays the "UpdateTts" sound. Any
 * other code is spoken through the base class, or plays the "Error" tone when no message yields a
 * work item. The sound paths release audio and report NO_ERROR themselves.
 */
package jp.co.draratro.agent.client.model.common;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.service.lib.sound.SoundPlayManager;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SAgentErrorPresentation;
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

public class SAgentErrorPresenterItem extends BasePresenterItem {

    private final Logger mLogger = LoggerFactory.getLogger(SAgentErrorPresenterItem.class);

    private final BtManager mBtManager;
    private final SoundPlayManager mSoundPlayManager;

    public SAgentErrorPresenterItem(PresenterParam param) {
        super(param);
        mBtManager = param.getBtManager();
        mSoundPlayManager = param.getSoundPlayManager();
    }

    @Override
    public void runPresentation(Presentation presentation, final PresentationContext presentationContext, final PresenterItemListener listener) throws InterruptedException {
        // Any other presentation type throws IllegalArgumentException.
        Preconditions.checkArgument(presentation instanceof SAgentErrorPresentation);
        SAgentErrorCode errorCode = ((SAgentErrorPresentation) presentation).getErrorCode();
        mLogger.debug("ErrorCode: {}", errorCode);

        // Checked before acquireAudio, so no audio is requested when the headset is already known
        // to be disconnected. Reporting NO_ERROR means this code does not itself become the run's
        // result.
        if (errorCode == SAgentErrorCode.SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED) {
            listener.onCompletedPresentation(SAgentErrorCode.NO_ERROR);
            return;
        }

        // Failing to get audio output turns into the disconnect code as the result.
        if (!mBtManager.acquireAudio(BtAudioUsage.OUT_DEFAULT)) {
            listener.onCompletedPresentation(SAgentErrorCode.SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED);
            return;
        }
        // Audio is released and NO_ERROR reported right after startPlay is called; no messages are
        // spoken for this code.
        if (errorCode == SAgentErrorCode.DOWNLOADED_RESOURCE_VERSION_NOT_MATCH) {
            mSoundPlayManager.startPlay("UpdateTts", mBtManager.getActualAudioStreamType(), 0, 0, 300, 0);
            mBtManager.releaseAudio(true);
            listener.onCompletedPresentation(SAgentErrorCode.NO_ERROR);
        } else {
            List<Presentation> presentations = Collections.singletonList(presentation);
            // Messages are filtered by the base builder, which drops remarks, nulls, and messages
            // with neither a sentence nor a key.
            List<PresenterWorkItem> workItems = createPresenterTtsWorkItem(presentations);
            if (workItems.isEmpty()) {
                // In case text is empty, play error tone
                mSoundPlayManager.startPlay("Error", mBtManager.getActualAudioStreamType(), 0, 0, 1200, 0);
                mBtManager.releaseAudio(true);
                listener.onCompletedPresentation(SAgentErrorCode.NO_ERROR);
            } else {
                // The listener is called by doPresenterWorkItems with the first failing code or
                // NO_ERROR.
                doPresenterWorkItems(presentationContext, workItems, listener);
            }
        }
    }
}
