/*
 * Plays a starting sound effect around each start or restart of speech recognition. Whether the
 * effect comes before or after the base class's recognition call depends on two things: Bluetooth
 * barge-in support and a stored preference. Start and restart each spawn a thread that submits one
 * task to a single-thread executor and blocks on its future. That future is kept in a field
 * guarded by a lock, so stop can cancel it. Stop cancels the pending task, shuts the executor
 * down, then delegates to the base class. Errors reach the base class through a posted UI-thread
 * task.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import android.content.Context;
import android.content.SharedPreferences;

import com.draratro.csx.sagent.recipe.common.presentation.implement.MessageKey;
import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerExEngine;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExEngine;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExException;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import jp.co.draratro.agent.client.audio.bt.BtManager;
import jp.co.draratro.agent.client.dialog.task.core.Threading;
import jp.co.draratro.agent.client.dialog.task.presentation.PresentationContext;
import jp.co.draratro.agent.client.dialog.task.presentation.PresentationSet;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterTtsWorkItem;
import jp.co.draratro.agent.client.model.media_player.SpeechPresentationPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Speech recognition runner that plays starting sound effects around the start of voice recognition.
 *
 */
public class LoudSpeechRecognitionRunnerImpl extends TimeLimitedSpeechRecognitionRunnerImpl {
    private final Logger mLogger = LoggerFactory.getLogger(LoudSpeechRecognitionRunnerImpl.class.getSimpleName());
    /**
     * Lock guarding mFuture. Start's task also holds it while calling the base start, so a stop
     * cannot cancel between the check and the call.
     */
    private final Object mFutureSync = new Object();

    private final BtManager mBtManager;
    /**
     * Read once in the constructor and never changed, so a preference change only affects runners
     * built afterwards.
     */
    private final boolean mIsBargeInEnabled;
    private final SpeechPresentationPlayer mSpeechPresentationPlayer;
    private final boolean mIsStartingVoiceEnabled;
    private final Locale mLocaleForAgentSpeech;
    /**
     * Runs start and restart tasks one at a time in submission order on the same worker thread.
     */
    private final ExecutorService mExecutorService;
    /**
     * Future of the most recently submitted start or restart task, or null when none is pending;
     * read and written only under mFutureSync.
     */
    private Future<Void> mFuture;

    public LoudSpeechRecognitionRunnerImpl(final Context context, final int voiceRecognitionMaxAttempts,
                                           final long voiceRecognitionTimeoutMillis,
                                           final BtManager branManager,
                                           final SpeechPresentationPlayer speechPresentationPlayer,
                                           final boolean isStartingVoiceEnabled, final Locale localeForAgentSpeech) {
        super(context, voiceRecognitionMaxAttempts, voiceRecognitionTimeoutMillis);
        mLogger.debug("ctor() enter");
        this.mBtManager = branManager;
        this.mSpeechPresentationPlayer = speechPresentationPlayer;
        this.mIsStartingVoiceEnabled = isStartingVoiceEnabled;
        this.mLocaleForAgentSpeech= localeForAgentSpeech;

        // A missing "barge_in" key reads as false, so the barge-in ordering is used only when the
        // preference was stored as true.
        final SharedPreferences sharedPreferences = context.getSharedPreferences("speech_recognition_runner", Context.MODE_PRIVATE);
        mIsBargeInEnabled = sharedPreferences.getBoolean("barge_in", false);

        mExecutorService = Executors.newSingleThreadExecutor();

        mLogger.debug("ctor() leave");
    }

    @Override
    public void startSpeechRecognition() {
        mLogger.debug("startSpeechRecognition() enter");

        // The work runs on a new thread so the caller returns at once; that thread then blocks on
        // the task's future.
        Threading.runOnNewThreadAsynchronous(new Runnable() {
            @Override
            public void run() {
                Future<Void> future = null;
                try {
                    mLogger.debug("startSpeechRecognition() run enter");
                    // Submitting and assigning under the lock matters: the task takes the same
                    // lock before checking mFuture, so it never sees the field before this future
                    // is stored in it.
                    synchronized (mFutureSync) {
                        future = mExecutorService.submit(new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                try {
                                    mLogger.debug("startSpeechRecognition() run call enter");
                                    final boolean canBargeIn = mBtManager.canBargeInWithConnectedDevice();
                                    mLogger.debug("startSpeechRecognition() run canBargeIn:{}, mIsBargeInEnabled:{}", canBargeIn, mIsBargeInEnabled);
                                    // Without barge-in, the effect is played first, and
                                    // recognition starts only after the effect's start latch
                                    // releases or times out.
                                    if (!canBargeIn || !mIsBargeInEnabled) { // not a Bluetooth device that can barge in or barging in is disabled
                                        playStartingSoundEffects(false, mIsStartingVoiceEnabled);
                                    }
                                    synchronized (mFutureSync) {
                                        // A stop that cancelled this future while the effect was
                                        // playing, or a null field, makes the task skip the base
                                        // start entirely.
                                        if (mFuture == null || mFuture.isCancelled()) {
                                            mLogger.debug("startSpeechRecognition() run call canceled");
                                        } else {
                                            LoudSpeechRecognitionRunnerImpl.super.startSpeechRecognition();
                                        }
                                    }
                                    // This condition is the exact complement of the earlier one,
                                    // so exactly one of the two effect calls runs per start.
                                    if (canBargeIn && mIsBargeInEnabled) { // a Bluetooth device that can barge in and barging in is enabled
                                        playStartingSoundEffects(false, mIsStartingVoiceEnabled);
                                    }
                                    return null;
                                } finally {
                                    mLogger.debug("startSpeechRecognition() run call leave");
                                }
                            }
                        });
                        mFuture = future;
                    }
                    // Blocks until the task finishes. A cancel from stopSpeechRecognition surfaces
                    // here as CancellationException.
                    future.get();
                } catch (ExecutionException | CancellationException | InterruptedException e) {
                    endSpeechRecognition(SAgentErrorCode.SERVICE_INTERRUPTED_EXCEPTION, null);
                } catch (RejectedExecutionException e) {
                    mLogger.debug("startSpeechRecognition() run {}", e);
                } finally {
                    // The field is cleared after the task ends, if it still holds this task's
                    // future, so a later stop does not cancel a finished future.
                    synchronized (mFutureSync) {
                        if (mFuture == future) {
                            mFuture = null;
                        }
                    }
                    mLogger.debug("startSpeechRecognition() run leave");
                }
            }
        });
        mLogger.debug("startSpeechRecognition() leave");
    }

    @Override
    protected void restartSpeechRecognition() {
        mLogger.debug("restartSpeechRecognition() enter");

        Threading.runOnNewThreadAsynchronous(new Runnable() {
            @Override
            public void run() {
                Future<Void> future = null;
                try {
                    mLogger.debug("restartSpeechRecognition() run enter");

                    synchronized(mFutureSync) {
                        // Same pattern as start, but the effect is always the restart variant with
                        // the voice flag off.
                        future = mExecutorService.submit(new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                try {
                                    mLogger.debug("restartSpeechRecognition() run call enter");
                                    final boolean canBargeIn = mBtManager.canBargeInWithConnectedDevice();
                                    mLogger.debug("restartSpeechRecognition() run canBargeIn:{}, mIsBargeInEnabled:{}", canBargeIn, mIsBargeInEnabled);
                                    if (!canBargeIn || !mIsBargeInEnabled) { // not a Bluetooth device that can barge in or barging in is disabled
                                        playStartingSoundEffects(true, false);
                                    }
                                    // Unlike start, the base restart is called with no check of
                                    // mFuture and without holding the lock, so a stop arriving
                                    // after the effect does not prevent it.
                                    LoudSpeechRecognitionRunnerImpl.super.restartSpeechRecognition();
                                    if (canBargeIn && mIsBargeInEnabled) { // a Bluetooth device that can barge in and barging in is enabled
                                        playStartingSoundEffects(true, false);
                                    }
                                    return null;
                                } finally {
                                    mLogger.debug("restartSpeechRecognition() run call leave");
                                }
                            }
                        });
                        mFuture = future;
                    }

                    future.get();
                } catch (ExecutionException | CancellationException | InterruptedException e) {
                    // A stop during restart also ends recognition with this error code, the same
                    // as for start.
                    endSpeechRecognition(SAgentErrorCode.SERVICE_INTERRUPTED_EXCEPTION, null);
                } catch (RejectedExecutionException e) {
                    mLogger.debug("restartSpeechRecognition() run {}", e);
                } finally {
                    // Clears the field only if it still refers to this task's future, so a newer
                    // task's future is kept.
                    synchronized(mFutureSync) {
                        if (mFuture == future) {
                            mFuture = null;
                        }
                    }
                    mLogger.debug("restartSpeechRecognition() run leave");
                }
            }
        });
        mLogger.debug("restartSpeechRecognition() leave");
    }

    @Override
    public void stopSpeechRecognition() {
        mLogger.debug("stopSpeechRecognition() enter");
        synchronized (mFutureSync) {
            if (mFuture != null) {
                mFuture.cancel(true); // cancel starting sound effects even while voice recognition engine is working
            }
        }
        // Interrupts the running task and drops queued ones. The executor accepts nothing
        // afterwards, so later start or restart calls on this instance are rejected at submit and
        // only logged.
        mExecutorService.shutdownNow();

        // Runs after the cancel, so a start task whose effect was still playing sees a cancelled
        // future and does not call the base start.
        super.stopSpeechRecognition();
        mLogger.debug("stopSpeechRecognition() leave");
    }

    @Override
    public void onError(final SpeechRecognizerExEngine.SpeechRecognizerErrorType errorReason) {
        mLogger.debug("onError({}) enter", errorReason);

        // Posts the base error handling to the UI thread from a new thread, so onError returns
        // before the base handler runs.
        Threading.runOnNewThreadAsynchronous(new Runnable() {
            @Override
            public void run() {
                mLogger.debug("onError({}) run enter", errorReason);
                Threading.runOnUiThreadAsynchronous(new Runnable() {
                    @Override
                    public void run() {
                        mLogger.debug("onError({}) run run enter", errorReason);
                        LoudSpeechRecognitionRunnerImpl.super.onError(errorReason);
                        mLogger.debug("onError() run run leave");
                    }
                });
                mLogger.debug("onError() run leave");
            }
        });

        mLogger.debug("onError() leave");
    }

    /**
     * Speak a starting sound effect.
     *
     * @param isRestarting true if it is restarting, i.e. not starting at the first time
     * @param isStartingVoiceEnabled true if the voice in each voice recognition start should be enabled
     * @throws InterruptedException if playing was interrupted or failed
     */
    private void playStartingSoundEffects(final boolean isRestarting, final boolean isStartingVoiceEnabled) throws InterruptedException, TextToSpeechExException {
        mLogger.debug("playStartingSoundEffects(isRestarting:{}, isStartingVoiceEnabled:{}) enter"
                , isRestarting, isStartingVoiceEnabled);
        // A separate executor per call gives the effect its own thread. The caller's future.get
        // can then be interrupted by a cancel while the effect thread keeps its own state.
        final ExecutorService soundEffectsExecutor = Executors.newSingleThreadExecutor();
        final Future<Void> future = soundEffectsExecutor.submit(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                mLogger.debug("playStartingSoundEffects(isRestarting:{}, isStartingVoiceEnabled:{}) run enter"
                        , isRestarting, isStartingVoiceEnabled);
                // The context only supplies the agent speech locale; it has no presentation set,
                // and ending a presentation does nothing.
                mSpeechPresentationPlayer.setPresentationContext(new PresentationContext() {
                    @Override
                    public PresentationSet getPresentationSet() {
                        return null;
                    }

                    @Override
                    public void endPresentation(SAgentErrorCode code) {
                    }

                    @Override
                    public Locale getLocale() {
                        return mLocaleForAgentSpeech;
                    }
                });
                // The first user utterance is recognised by there being no previous recipe result.
                final boolean is1stUserUtterance = (getSpeechRecognitionContext().getPreviousRecipeResult() == null);
                final PresenterTtsWorkItem workItem = getStartingSoundEffectsPresenterTtsWorkItem(is1stUserUtterance, isRestarting, isStartingVoiceEnabled);
                // The player counts this latch down once the work item's playback has started,
                // releasing the wait below.
                final CountDownLatch doPresentationWorkItemWaitLatch = new CountDownLatch(1); // move to the next process after specified starting sound effects is started
                mSpeechPresentationPlayer.speakDoPresentationWorkItem(workItem, doPresentationWorkItemWaitLatch, new TextToSpeechExEngine.OnUtteranceCompletedListener() {
                    @Override
                    public void onUtteranceCompleted(String utteranceId) {
                        mLogger.debug("playStartingSoundEffects() onUtteranceCompleted(utteranceId:{})", utteranceId);
                    }
                });
                // The await result is ignored, so after 10 seconds without the latch the task
                // returns normally and recognition proceeds.
                doPresentationWorkItemWaitLatch.await(10, TimeUnit.SECONDS);
                mLogger.debug("playStartingSoundEffects() run leave");
                return null;
            }
        });
        // shutdown lets the submitted task finish but releases the thread afterwards; nothing else
        // is ever submitted to this executor.
        soundEffectsExecutor.shutdown();

        try {
            future.get();
        } catch (InterruptedException | ExecutionException e) {
            final Throwable cause = e.getCause();
            mLogger.debug("playStartingSoundEffects() caught {} cause:{}"
                    , e.getClass().getSimpleName(), (cause == null) ? null : cause.getClass().getSimpleName());
            mSpeechPresentationPlayer.stopSpeak();
            throw new InterruptedException();
        } finally {
            mLogger.debug("playStartingSoundEffects() leave");
        }
    }

    /**
     * Chooses the message key from three flags. For example, first utterance, not restarting,
     * voice enabled gives SYSTEM_VR_START_1ST_DEFAULT; a later utterance that is restarting gives
     * SYSTEM_VR_RETRY_2ND. The voice flag matters only for a first, non-restarting start.
     */
    private PresenterTtsWorkItem getStartingSoundEffectsPresenterTtsWorkItem(final boolean is1stUserUtterance, final boolean isRestarting, final boolean isStartingVoiceEnabled) {
        String sysResKey = "";
        try {
            mLogger.debug("getStartingSoundEffectsPresenterTtsWorkItem(is1stUserUtterance:{}, " +
                    "isRestarting:{}, isStartingVoiceEnabled:{}) enter", is1stUserUtterance, isRestarting, isStartingVoiceEnabled);
            if (is1stUserUtterance) {
                if (!isRestarting) {
                    if (isStartingVoiceEnabled) {
                        sysResKey = "SYSTEM_VR_START_1ST_DEFAULT";
                    } else {
                        sysResKey = "SYSTEM_VR_START_1ST_SILENT";
                    }
                } else {
                    sysResKey = "SYSTEM_VR_RETRY_1ST";
                }
            } else {
                if (!isRestarting) {
                    sysResKey = "SYSTEM_VR_START_2ND";
                } else {
                    sysResKey = "SYSTEM_VR_RETRY_2ND";
                }
            }

            final MessageKey msgKey = MessageKey.builder(sysResKey).build();
            // The chosen effect is carried by the message key set on the next line.
            final PresenterTtsWorkItem presenterTtsWorkItem = new PresenterTtsWorkItem("");
            presenterTtsWorkItem.setMessageKey(msgKey);

            return presenterTtsWorkItem;
        } finally {
            // Logs the chosen key even if building the work item throws.
            mLogger.debug("getStartingSoundEffectsPresenterTtsWorkItem() leave sysResKey:\"{}\"", sysResKey);
        }
    }
}
