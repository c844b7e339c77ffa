/*
 * Adds an overall time limit to repeating speech recognition. Each start posts a timeout runnable
 * on a main-looper Handler. If the runnable fires first, recognition ends with
 * RECOGNIZER_ERROR_SPEECH_TIMEOUT. Every end, whether normal or from the timeout, is run through
 * Threading.runOnUiThreadAsynchronous. There it cancels pending timeouts and then lets the
 * superclass finish, so the timeout cannot end a run that has already ended.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import jp.co.draratro.agent.client.dialog.task.core.Threading;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeLimitedSpeechRecognitionRunnerImpl extends RepeatingSpeechRecognitionRunnerImpl {

    private final Logger mLogger = LoggerFactory.getLogger(TimeLimitedSpeechRecognitionRunnerImpl.class.getSimpleName());

    private final Handler mHandlerForSpeechTimeout;
    /**
     * Timeout in milliseconds; a negative value turns the limit off.
     */
    private final long mSpeechTimeout;
    /**
     * One Runnable instance is reused, so removeCallbacks on it cancels every pending post, even
     * if recognition was started more than once.
     */
    private final Runnable mRunnableForSpeechTimeout = new RunnableForSpeechTimeout();

    public TimeLimitedSpeechRecognitionRunnerImpl(final Context context,
            final int retryCount,
            final long speechTimeout) {
        super(context, retryCount);
        mLogger.debug("ctor() enter");

        mSpeechTimeout = speechTimeout;

        // The main looper is used, so the timeout fires on the UI thread.
        mHandlerForSpeechTimeout = new Handler(Looper.getMainLooper());

        mLogger.debug("ctor() leave");
    }

    @Override
    public void startSpeechRecognition() {
        mLogger.debug("startSpeechRecognition() enter");

        super.startSpeechRecognition();

        // With a timeout of 5000, recognition that has not ended within 5000 ms after this call is
        // ended with a timeout error; a timeout of 0 still posts and fires as soon as the main
        // looper gets to it.
        if (0 <= mSpeechTimeout) {
            mHandlerForSpeechTimeout.postDelayed(mRunnableForSpeechTimeout, mSpeechTimeout);
        }

        mLogger.debug("startSpeechRecognition() leave");
    }

    @Override
    protected void endSpeechRecognition(final SAgentErrorCode errorCode,
                                        final SpeechRecognitionResult resultOrNull) {
        mLogger.debug("endSpeechRecognition({}) enter", errorCode);
        Threading.runOnUiThreadAsynchronous(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mLogger.debug("endSpeechRecognition({}) run enter", errorCode);

                            // The pending timeout is removed before the superclass ends
                            // recognition, so a timeout cannot fire for a run that has already
                            // ended.
                            mHandlerForSpeechTimeout.removeCallbacks(mRunnableForSpeechTimeout);
                            TimeLimitedSpeechRecognitionRunnerImpl.super.endSpeechRecognition(errorCode, resultOrNull);
                        } finally {
                            mLogger.debug("endSpeechRecognition() run leave");
                        }
                    }
                });

        mLogger.debug("endSpeechRecognition() leave");
    }

    private final class RunnableForSpeechTimeout implements Runnable {
        @Override
        public void run() {
            mLogger.debug("RunnableForSpeechTimeout#run() enter");

            // This goes through the overridden endSpeechRecognition, so the timeout end also hops
            // to the UI thread and clears its own pending posts before the superclass runs.
            endSpeechRecognition(SAgentErrorCode.RECOGNIZER_ERROR_SPEECH_TIMEOUT, null);

            mLogger.debug("RunnableForSpeechTimeout#run() leave");
        }
    }
}
