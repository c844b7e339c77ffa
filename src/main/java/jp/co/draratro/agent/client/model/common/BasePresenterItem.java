/*
 * Turns presentations into work items and plays them one at a time, each item running on its own
 * single-thread executor while the caller blocks until that item finishes. Subclasses call
 * createPresenterTtsWorkItem to build speech items, then doPresenterWorkItems, which runs the
 * items in order, stops at the first code other than NO_ERROR and reports the final code to the
 * listener. Each worker thread waits up to one minute on a latch. The TTS utterance callback, the
 * MediaPlayer completion listener or the end of a custom runnable counts that latch down. The
 * media player field is shared between the worker thread and the caller's cleanup, and both touch
 * it only while holding that item's latch as a lock.
 */
package jp.co.draratro.agent.client.model.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.Re;
import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.MessageKey;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExEngine;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExException;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExManager;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import jp.co.draratro.agent.client.audio.bt.BtManager;
import jp.co.draratro.agent.client.dialog.task.presentation.PresentationContext;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.config.ConfigModel;
import jp.co.draratro.agent.client.model.dialog.PresenterParam;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterCustomWorkItem;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterSoundWorkItem;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterTtsWorkItem;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterWorkItem;
import jp.co.draratro.agent.client.model.media_player.SpeechPresentationPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared base for the presenter items. It registers itself with the speech player as the
 * do-presentation callback, but both callback methods here have empty bodies.
 */
public abstract class BasePresenterItem implements PresenterItem, SpeechPresentationPlayer.DoPresentationCallbacks, SpeechPresentationPlayer.SpeakMessageCallbacks {

    private final Logger mLogger = LoggerFactory.getLogger(BasePresenterItem.class.getSimpleName());

    private final Context mContext;

    /**
     * Built once in the constructor and reused for every TTS item; stopSpeak is called on it after
     * each item, whatever the outcome.
     */
    private SpeechPresentationPlayer mSpeechPresentationPlayerImpl;

    /**
     * Player for the sound item in progress, or null between items. The worker thread creates it
     * and the caller's finally block releases it, both under that item's latch lock.
     */
    private MediaPlayer mMediaPlayer;

    private final BtManager mBtManager;

    /**
     * A null param fails at once with NullPointerException. The CONFIG model is cast to
     * ConfigModel, so a model of another type throws ClassCastException here.
     */
    public BasePresenterItem(PresenterParam param) {
        Preconditions.checkNotNull(param);
        mContext = param.getContext();
        TextToSpeechExManager textToSpeechExManager = param.getTextToSpeechExManager();
        mBtManager = param.getBtManager();
        ConfigModel configModel = (ConfigModel) param.getModel(ModelType.CONFIG);
        mSpeechPresentationPlayerImpl = new SpeechPresentationPlayer(mContext, configModel, textToSpeechExManager, mBtManager);
    }

    /**
     * Create a presenterTtsWorkItem
     */
    protected List<PresenterWorkItem> createPresenterTtsWorkItem(List<Presentation> presentations) {
        // Keeps message order and skips null presentations, null messages, remark messages, and
        // messages that have neither a sentence nor a key. Example: [remark, "Hello", null
        // sentence with key K, empty sentence with no key] gives two items: "Hello", and "" with
        // key K.
        List<PresenterWorkItem> ttsWorkItems = new ArrayList<>();
        for (Presentation presentation : presentations) {
            if (presentation == null) {
                continue;
            }
            for (SpeechPresentationMessage message : presentation.getMessages()) {
                if (message == null || message.isRemarks()) {
                    continue;
                }

                String sentence = message.getSentence();
                MessageKey messageKey = message.getMessageKey();
                if (StringUtil.isEmpty(sentence) && messageKey == null) {
                    continue;
                }
                // A message with only a key still gets a work item, with a non-null sentence
                sentence = sentence != null ? sentence : "";
                PresenterTtsWorkItem presenterTtsWorkItem = new PresenterTtsWorkItem(sentence);
                presenterTtsWorkItem.setMessageKey(message.getMessageKey());
                ttsWorkItems.add(presenterTtsWorkItem);
            }
        }
        return ttsWorkItems;
    }

    /**
     * Each item's result is passed in as the next item's starting code. Because the loop breaks at
     * the first failure, every item that runs starts from NO_ERROR. An empty list reports NO_ERROR
     * at once. The listener is not called if an InterruptedException or RuntimeException leaves
     * this method.
     */
    protected void doPresenterWorkItems(final PresentationContext presentationContext, final List<PresenterWorkItem> workItems, final PresenterItemListener listener) throws InterruptedException {
        mLogger.debug("doPresenterWorkItems(workItems.size():{}) enter", workItems.size());

        SAgentErrorCode errorCode = SAgentErrorCode.NO_ERROR;
        for (PresenterWorkItem workItem : workItems) {
            errorCode = doPresenterWorkItem(presentationContext, workItem, errorCode);
            if (errorCode != SAgentErrorCode.NO_ERROR) {
                break;
            }
        }
        // Reached after the last item succeeds or the first item fails, and reports the code that
        // stopped the loop.
        listener.onCompletedPresentation(errorCode);
        mLogger.debug("doPresenterWorkItems() leave");
    }

    /**
     * Runs a PresenterWorkItem and waits for its completion
     */
    private SAgentErrorCode doPresenterWorkItem(final PresentationContext presentationContext, final PresenterWorkItem workItem, final SAgentErrorCode initErrorCode) throws InterruptedException {
        // Submits the item to a fresh executor and blocks in future.get. The worker starts the
        // item and waits on the latch, then returns initErrorCode, or SERVICE_TIMEOUT after one
        // minute. A worker exception arrives as ExecutionException and is rethrown wrapped in
        // RuntimeException. An interrupt of the caller cancels the future and is rethrown.
        // Whichever path is taken, the finally block ends the thread, stops speech and frees the
        // media player.
        mLogger.debug("doPresenterWorkItem(workItem:{}, initErrorCode:{}) enter", workItem, initErrorCode);
        // Re -> return value
        final Re<SAgentErrorCode> reErrorCode = new Re<>(initErrorCode);
        // One executor per item, so shutdownNow in the finally block interrupts and ends only this
        // item's thread.
        ExecutorService service = Executors.newSingleThreadExecutor();

        // Counted down once the work item has completed
        final CountDownLatch latch = new CountDownLatch(1);
        Future<SAgentErrorCode> future = service.submit(new Callable<SAgentErrorCode>() {
            @Override
            public SAgentErrorCode call() throws Exception {
                try {
                    mLogger.debug("doPresenterWorkItem(workItem:{}, initErrorCode:{}) call enter", workItem, initErrorCode);

                    // A work item of any other type never counts the latch down, so the worker
                    // waits the full minute and returns SERVICE_TIMEOUT.
                    if (workItem instanceof PresenterTtsWorkItem) {
                        final PresenterTtsWorkItem ttsWorkItem = (PresenterTtsWorkItem) workItem;

                        // With an empty sentence the latch is already at zero, so the await below
                        // returns immediately. A later count-down from the utterance listener has
                        // no effect, because a CountDownLatch does not go below zero.
                        if (StringUtil.isEmpty(ttsWorkItem.getSentence())) {
                            // If text is empty, countDown immediately.
                            latch.countDown();
                        }
                        // The engine calls this when the utterance finishes, which releases the
                        // worker's await.
                        TextToSpeechExEngine.OnUtteranceCompletedListener utteranceCompletedListener = new TextToSpeechExEngine.OnUtteranceCompletedListener() {
                            @Override
                            public void onUtteranceCompleted(String utteranceId) {
                                latch.countDown();
                            }
                        };

                        // The latch is handed to the speech player along with the listener, so the
                        // player can also release the wait.
                        executeDoPresentationCallBacks(presentationContext, ttsWorkItem, latch, utteranceCompletedListener);

                    } else if (workItem instanceof PresenterSoundWorkItem) {
                        // Completion is signalled by the OnCompletionListener of mMediaPlayer
                        final PresenterSoundWorkItem soundWorkItem = (PresenterSoundWorkItem) workItem;
                        // Shares the lock with the caller's cleanup. If the caller has already
                        // interrupted this thread and released the player, the flag check throws
                        // here instead of creating a player that nothing would release. While this
                        // block runs, the cleanup cannot release a half-set-up player.
                        synchronized (latch) {
                            if (Thread.currentThread().isInterrupted()) {
                                throw new InterruptedException();
                            }
                            mMediaPlayer = new MediaPlayer();
                            try {
                                // Builds an android.resource URI from the app's package name and
                                // the item's resource id.
                                Uri uri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + soundWorkItem.getResourceId());
                                mMediaPlayer.setDataSource(mContext, uri);
                                // The stream type comes from BtManager, so the sound goes to the
                                // audio route that is currently in use.
                                mMediaPlayer.setAudioStreamType(mBtManager.getActualAudioStreamType());
                                // prepare is synchronous, and the completion listener is attached
                                // before start so that the completion event cannot be missed.
                                mMediaPlayer.prepare();
                                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        latch.countDown();
                                    }
                                });
                                // Start playing
                                mMediaPlayer.start();
                            } catch (IOException e) {
                                // An IOException from setDataSource or prepare is only logged. The
                                // latch is counted down, so the item ends with initErrorCode
                                // rather than an error code.
                                mLogger.debug("doPresenterWorkItem() call {}:{}", e.getClass().getSimpleName(), e.getMessage());
                                latch.countDown();
                            }
                        }

                    } else if (workItem instanceof PresenterCustomWorkItem) {
                        ((PresenterCustomWorkItem) workItem).getPresenterRunnable().run();
                        // The runnable runs synchronously on the worker thread, so the count-down
                        // happens only after it returns.
                        latch.countDown();
                    }

                    // waits the countDown
                    if (!latch.await(1L, TimeUnit.MINUTES)) {
                        // Timeout Error is over 1 min
                        reErrorCode.setValue(SAgentErrorCode.SERVICE_TIMEOUT);
                    }

                    return reErrorCode.getValue();
                } catch (Exception e) {
                    // Logged and rethrown, so the failure reaches future.get as an
                    // ExecutionException.
                    mLogger.debug("doPresenterWorkItem() call {} cause:{}", e.getClass().getSimpleName(), e.getCause() != null ? e.getCause().getClass().getSimpleName() : "");
                    throw e;
                } finally {
                    mLogger.debug("doPresenterWorkItem() call leave");
                }
            }
        });

        try {
            // waits the end of runnable
            return future.get();
        } catch (InterruptedException e) {
            // For service stop, Throw InterruptedException and initiate the thread stop process.
            mLogger.debug("doPresenterWorkItem() interrupted then future.cancel(true)");
            // cancel(true) interrupts the worker so that its latch wait ends too.
            future.cancel(true);
            throw e;
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            mLogger.debug("doPresenterWorkItem() catch ExecutionException, throw RuntimeException({})", cause);
            // The cause is wrapped unchecked, and the caller's loop in doPresenterWorkItems ends
            // without calling the listener.
            throw new RuntimeException(e.getCause());
        } finally {
            // Unify the thread stop process to normal case, error case, everything.
            service.shutdownNow();   // Issue interrupt signal to thread
            // Clears any speech still queued or playing, including after a timeout or an
            // interrupt.
            mSpeechPresentationPlayerImpl.stopSpeak();  // Perform clear speak
            // Taken under the latch lock so that release cannot overlap the worker's creation of
            // the player.
            synchronized (latch) {
                if (mMediaPlayer != null) {
                    mMediaPlayer.reset();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            }
            mLogger.debug("doPresenterWorkItem() leave");
        }
    }

    /**
     * The order matters: the presentation context is set and this object is registered as callback
     * before speaking starts. Checked TTS and interrupt exceptions pass up to the worker's call(),
     * and from there to the caller as ExecutionException.
     */
    public void executeDoPresentationCallBacks(final PresentationContext presentationContext, PresenterTtsWorkItem workItem,
                                               CountDownLatch latch, TextToSpeechExEngine.OnUtteranceCompletedListener utteranceCompletedListener)
            throws InterruptedException, TextToSpeechExException {
        // Livecontext initialization
        initLiveMediaPlayer(presentationContext);
        mSpeechPresentationPlayerImpl.setDoPresentationMessageCallbacks(this);
        mSpeechPresentationPlayerImpl.speakDoPresentationWorkItem(workItem, latch, utteranceCompletedListener);
    }

    /**
     * initialization the liveContext.
     */
    private void initLiveMediaPlayer(PresentationContext presentationContext) {
        // Only hands the context to the speech player; nothing else is reset here.
        mSpeechPresentationPlayerImpl.setPresentationContext(presentationContext);
    }

    /**
     * Empty: completion of each item is tracked through the latch instead.
     */
    @Override
    public void notifyDoPresentationComplete() {
    }

    @Override
    public void notifySpeakMessageComplete() {
    }

}
