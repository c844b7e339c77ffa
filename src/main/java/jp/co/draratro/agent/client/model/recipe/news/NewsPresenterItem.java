/*
 * Speaks a news presentation. It first claims Bluetooth audio output; if that fails, it reports a
 * headset-disconnected error to the listener and stops. Otherwise it turns each reading item into
 * TTS work items and hands them to doPresenterWorkItems with the presentation context.
 */
package jp.co.draratro.agent.client.model.recipe.news;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsReadingItem;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsPresentation;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.audio.bt.BtAudioUsage;
import jp.co.draratro.agent.client.audio.bt.BtManager;
import jp.co.draratro.agent.client.dialog.task.presentation.PresentationContext;
import jp.co.draratro.agent.client.model.common.BasePresenterItem;
import jp.co.draratro.agent.client.model.common.PresenterItemListener;
import jp.co.draratro.agent.client.model.dialog.PresenterParam;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterTtsWorkItem;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterWorkItem;

/**
 * Presenter Item for news.
 */
public class NewsPresenterItem extends BasePresenterItem {

    /**
     * Taken from the presenter parameters and used to claim Bluetooth audio output before any
     * speech.
     */
    final private BtManager mBtManager;

    public NewsPresenterItem(@NonNull final PresenterParam presenterParam) {
        super(presenterParam);
        mBtManager = presenterParam.getBtManager();
    }

    /**
     * Run presenter for news item
     */
    @Override
    public void runPresentation(@NonNull final Presentation presentation, @NonNull final PresentationContext pc, @NonNull final PresenterItemListener listener) throws InterruptedException {
        // Only NewsPresentation is handled; any other type throws IllegalArgumentException before
        // audio is claimed.
        Preconditions.checkArgument(presentation instanceof NewsPresentation);
        // If output audio cannot be acquired, the listener gets the headset-disconnected error and
        // no work items run.
        boolean isAcquired = mBtManager.acquireAudio(BtAudioUsage.OUT_DEFAULT);
        if (!isAcquired) {
            listener.onCompletedPresentation(SAgentErrorCode.SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED);
            return;
        }

        // Items keep the order built below and go to the base class, with the listener passed on
        // alongside them.
        List<PresenterWorkItem> ttsItems = createPresenterTtsWorkItem((NewsPresentation) presentation);
        doPresenterWorkItems(pc, ttsItems, listener);
    }

    /**
     * Create TTS work items from the news reading items.
     */
    private List<PresenterWorkItem> createPresenterTtsWorkItem(@NonNull final NewsPresentation newsPresentation) {
        // Each reading item adds zero, one or two TTS items, following the order of the reading
        // list.
        final List<NewsReadingItem> readingItemList = newsPresentation.getReadingItemList();
        final List<PresenterWorkItem> workItemList = new ArrayList<>();
        for (int i = 0; i < readingItemList.size(); i++) {
            NewsReadingItem readingItem = readingItemList.get(i);
            // Add reading news section
            if (readingItem.getSentencesTts() != null && !readingItem.getSentencesTts().isEmpty()) {
                // Sentences are spoken only after a title. An item with title T and sentences S
                // adds [T, S], while one with sentences but no title adds nothing.
                if (readingItem.getTitleTts() != null && !readingItem.getTitleTts().isEmpty()) {
                    workItemList.add(new PresenterTtsWorkItem(readingItem.getTitleTts()));
                    workItemList.add(new PresenterTtsWorkItem(readingItem.getSentencesTts()));
                }
            } else if (readingItem.getNameTts() != null && !readingItem.getNameTts().isEmpty()) {
                if (readingItem.getTitleTts() != null && !readingItem.getTitleTts().isEmpty()) {
                    // Add name section
                    workItemList.add(new PresenterTtsWorkItem(readingItem.getTitleTts()));
                }
            }
        }
        return workItemList;
    }
}
