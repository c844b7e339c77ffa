/*
 * Runs one speech recognition round for a dialog. start() first lets the dialog task listener
 * report an error code through onStart. On an error it ends at once; otherwise it gives the runner
 * a new context and starts it. The runner finishes by calling endSpeechRecognition on that
 * context, which wraps the outcome in a result and passes the listener's onEnd call to
 * Threading.runOnNewThreadSynchronous. The context's getters read through to the params on each
 * call. start() and cancel() synchronize on the task instance.
 */
package jp.co.draratro.agent.client.dialog.task.speech_recognition.impl;

import com.draratro.csx.sagent.util.common.ResponseComplexity;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.Locale;

import jp.co.draratro.agent.client.dialog.task.core.OnStartArgs;
import jp.co.draratro.agent.client.dialog.task.core.Threading;
import jp.co.draratro.agent.client.dialog.task.core.internal.ForegroundDialogTaskParams;
import jp.co.draratro.agent.client.dialog.task.impl.OnStartArgsImpl;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionContext;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionEngineType;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionForegroundDialogTask;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionForegroundDialogTaskParams;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionForegroundDialogTaskResult;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionListener;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionResult;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionRunner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The implementation of SpeechRecognitionForegroundDialogTask.
 */
public final class SpeechRecognitionForegroundDialogTaskImpl implements SpeechRecognitionForegroundDialogTask {

    private final Logger mLogger = LoggerFactory.getLogger(SpeechRecognitionForegroundDialogTaskImpl.class.getSimpleName());
    /**
     * The only state the task keeps; the inner context class reads it too.
     */
    private final SpeechRecognitionForegroundDialogTaskParams mSpeechRecognitionForegroundDialogTaskParams;

    /**
     * Prepare speech recognition foreground dialog task.
     * @param speechRecognitionForegroundDialogTaskParams the parameters of this task.
     */
    public SpeechRecognitionForegroundDialogTaskImpl(final SpeechRecognitionForegroundDialogTaskParams speechRecognitionForegroundDialogTaskParams) {
        mLogger.debug("ctor() enter");
        mSpeechRecognitionForegroundDialogTaskParams = speechRecognitionForegroundDialogTaskParams;
        mLogger.debug("ctor() leave");
    }

    @Override
    public ForegroundDialogTaskParams getForegroundDialogTaskParams() {
        return mSpeechRecognitionForegroundDialogTaskParams;
    }

    @Override
    public synchronized void start() {
        mLogger.debug("start() enter");

        // A new args object for each start, so the error code read below is whatever onStart set
        // on it.
        final OnStartArgs args = new OnStartArgsImpl();
        mSpeechRecognitionForegroundDialogTaskParams.getDialogTaskListener().onStart(args);
        final SAgentErrorCode errorCode = args.getErrorCode();
        mLogger.debug("start() onStart() errorCode:{}", errorCode);

        // Created on both paths, so an error from onStart reaches the listener through the same
        // end notification as a finished recognition.
        final SpeechRecognitionContext context = new SpeechRecognitionContextImpl();
        // If onStart reported an error, the runner is never prepared or started, and onEnd is
        // delivered before start() returns, with a null recognition result. A null error code also
        // takes this branch, and the result constructor then throws IllegalArgumentException.
        if (errorCode != SAgentErrorCode.NO_ERROR) {
            context.endSpeechRecognition(errorCode, null);
        } else {
            final SpeechRecognitionRunner runner = mSpeechRecognitionForegroundDialogTaskParams.getSpeechRecognitionRunner();
            // Prepared before it is started, so the runner already holds the context when it
            // begins and can end the round through it.
            runner.prepareSpeechRecognition(context);
            runner.startSpeechRecognition();
        }

        mLogger.debug("start() leave");
    }

    @Override
    public synchronized void cancel() {
        mLogger.debug("cancel() enter");
        // Only asks the runner to stop. This method sends no onEnd itself; onEnd comes only from a
        // call to the context's endSpeechRecognition.
        mSpeechRecognitionForegroundDialogTaskParams.getSpeechRecognitionRunner().stopSpeechRecognition();
        mLogger.debug("cancel() leave");
    }

    /**
     * Wraps the listener's onEnd in a Runnable and hands it to
     * Threading.runOnNewThreadSynchronous; the enter and leave logs in the Runnable show whether
     * onEnd ran.
     */
    private void notifyDialogTaskOnEnd(final SpeechRecognitionForegroundDialogTaskResult speechRecognitionForegroundDialogTaskResult) {
        try {
            mLogger.debug("notifyDialogTaskOnEnd() enter");
            Threading.runOnNewThreadSynchronous(new Runnable() {
                @Override
                public void run() {
                    mLogger.debug("notifyDialogTaskOnEnd() run enter");
                    mSpeechRecognitionForegroundDialogTaskParams.getDialogTaskListener().onEnd(speechRecognitionForegroundDialogTaskResult);
                    mLogger.debug("notifyDialogTaskOnEnd() run leave");
                }
            });
            mLogger.debug("notifyDialogTaskOnEnd() completed");
        } catch (final InterruptedException e) {
            mLogger.debug("notifyDialogTaskOnEnd() interrupted");
        } finally {
            mLogger.debug("notifyDialogTaskOnEnd() leave");
        }
    }

    /**
     * The implementation of SpeechRecognitionContext.
     */
    private final class SpeechRecognitionContextImpl implements SpeechRecognitionContext {

        /**
         * Reads the params on every call instead of caching the value, so each getter returns
         * exactly what the builder was given.
         */
        @Override
        public SpeechRecognitionEngineType getSpeechRecognitionEngineType() {
            return mSpeechRecognitionForegroundDialogTaskParams.getSpeechRecognitionEngineType();
        }

        @Override
        public boolean isUsingDevelopmentServer() {
            return mSpeechRecognitionForegroundDialogTaskParams.isUsingDevelopmentServer();
        }

        @Override
        public Locale getLocale() {
            return mSpeechRecognitionForegroundDialogTaskParams.getLocale();
        }

        @Override
        public ResponseComplexity getResponseComplexity() {
            return mSpeechRecognitionForegroundDialogTaskParams.getResponseComplexity();
        }

        @Override
        public RecipeResult getPreviousRecipeResult() {
            return mSpeechRecognitionForegroundDialogTaskParams.getPreviousRecipeResult();
        }

        @Override
        public SpeechRecognitionListener getSpeechRecognitionListener() {
            // May return null, because the params allow an unset listener.
            return mSpeechRecognitionForegroundDialogTaskParams.getSpeechRecognitionListener();
        }

        /**
         * The result constructor runs before onEnd, so a null error code, or NO_ERROR with a null
         * recognition result, throws IllegalArgumentException and the listener gets no onEnd. The
         * previous recipe result comes from the params, not from the runner.
         */
        @Override
        public void endSpeechRecognition(final SAgentErrorCode errorCode, final SpeechRecognitionResult speechRecognitionResult) {
            mLogger.debug("SpeechRecognitionContextImpl#endSpeechRecognition({}) enter", errorCode);
            notifyDialogTaskOnEnd(new SpeechRecognitionForegroundDialogTaskResultImpl(mSpeechRecognitionForegroundDialogTaskParams.getPreviousRecipeResult(),
                    errorCode, speechRecognitionResult));
            mLogger.debug("SpeechRecognitionContextImpl#endSpeechRecognition() leave");
        }

    }

}
