/*
 * Builds and runs a sound-and-speech sequence for a DefaultPresentation. runPresentation first
 * claims Bluetooth output audio through the BtManager taken from PresenterParam, and if that fails
 * it reports a disconnected-headset error and stops. Otherwise it queues an optional error-tone
 * sound item, then one speech item per message sentence in message order, and hands the list and
 * the listener to the inherited doPresenterWorkItems.
 */
package jp.co.draratro.agent.client.model.recipe.default_;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.common.presentation.p2.DefaultPresentation;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.audio.bt.BtAudioUsage;
import jp.co.draratro.agent.client.audio.bt.BtManager;
import jp.co.draratro.agent.client.dialog.task.presentation.PresentationContext;
import jp.co.draratro.agent.client.model.common.BasePresenterItem;
import jp.co.draratro.agent.client.model.common.PresenterItemListener;
import jp.co.draratro.agent.client.model.dialog.PresenterParam;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterSoundWorkItem;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterTtsWorkItem;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterWorkItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * If recipe doesn't specified, TTS shall be played only.
 *
 */
public class DefaultPresenterItem extends BasePresenterItem {
    private final Logger mLogger = LoggerFactory.getLogger(DefaultPresenterItem.class);
    /**
     * Shared by every call of runPresentation, which acquires OUT_DEFAULT audio through it before
     * anything is queued.
     */
    private final BtManager mBtManager;

    /**
     * Constructor.
     *
     * @param presenterParam Parameters that passed from PresenterAction.
     */
    public DefaultPresenterItem(final PresenterParam presenterParam) {
        super(presenterParam);
        mBtManager = presenterParam.getBtManager();
    }

    @Override
    public void runPresentation(final Presentation presentation, final PresentationContext context,
            final PresenterItemListener listener) throws InterruptedException {
        // Guava throws IllegalArgumentException for any other presentation type, including null,
        // so the cast below cannot fail.
        Preconditions.checkArgument(presentation instanceof DefaultPresentation);

        // When audio cannot be acquired, the listener gets
        // SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED and nothing is queued or played.
        if (!mBtManager.acquireAudio(BtAudioUsage.OUT_DEFAULT)) {
            listener.onCompletedPresentation(SAgentErrorCode.SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED);
            return;
        }

        // initialize worker.
        List<PresenterWorkItem> workItemList = new ArrayList<PresenterWorkItem>();
        DefaultPresentation defaultPresentation = (DefaultPresentation) presentation;

        // add pre-sound
        if (defaultPresentation.isPreSound()) {
            // Added first so the tone plays before any speech. For example, pre-sound on with two
            // messages gives three items: tone, sentence one, sentence two.
            workItemList.add(new PresenterSoundWorkItem(R.raw.sagent_error));
        }

        // generate queue for sound source.
        List<SpeechPresentationMessage> messages = defaultPresentation.getMessages();
        // A null message list adds no speech, which leaves only the tone or an empty list.
        if (messages != null) {
            for (SpeechPresentationMessage message : messages) {
                workItemList.add(new PresenterTtsWorkItem(message.getSentence()));
            }
        }

        // run worker.
        doPresenterWorkItems(context, workItemList, listener);
    }

}
