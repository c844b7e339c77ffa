/*
 * Presents any presentation by acquiring audio output and speaking its messages through the base
 * class's work-item path.
 */
package jp.co.draratro.agent.client.model.common;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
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

public class SimplePresenterItem extends BasePresenterItem {

    private final Logger mLogger = LoggerFactory.getLogger(SimplePresenterItem.class);

    private final BtManager mBtManager;

    public SimplePresenterItem(PresenterParam param) {
        super(param);
        mBtManager = param.getBtManager();
    }


    @Override
    public void runPresentation(Presentation presentation, final PresentationContext presentationContext, final PresenterItemListener listener) throws InterruptedException {
        // No type check is made, so any presentation is accepted. Only the audio acquisition can
        // end the item early, with SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED.
        if (!mBtManager.acquireAudio(BtAudioUsage.OUT_DEFAULT)) {
            // Not publish speech on device, immidiately end presentation.
            listener.onCompletedPresentation(SAgentErrorCode.SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED);
            return;
        }

        List<Presentation> presentations = Collections.singletonList(presentation);
        List<PresenterWorkItem> workItems = createPresenterTtsWorkItem(presentations);
        // There is no tone fallback here. If the builder yields no items, doPresenterWorkItems
        // reports NO_ERROR at once with no output, and audio is released later by PresenterImpl's
        // thread cleanup.
        doPresenterWorkItems(presentationContext, workItems, listener);
    }
}
