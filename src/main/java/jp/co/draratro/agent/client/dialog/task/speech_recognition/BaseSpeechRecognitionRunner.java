/*
 * Drives one speech recognition session against SpeechRecognizerExManager and forwards the
 * engine's callbacks to the listener held by the session context. A caller stores a context with
 * prepareSpeechRecognition. startSpeechRecognition then selects the engine and starts the manager
 * on the UI thread, passing this object as the recognition listener. Progress callbacks are
 * relayed to the context's listener. onResult, onError, stopSpeechRecognition and start failures
 * all lead into endSpeechRecognition, which closes the manager, reports to the context and clears
 * it. That cleared context field is the shared state that turns later starts, errors and repeated
 * ends into no-ops.
 */
package jp.co.draratro.agent.client.dialog.task.speech_recognition;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerExEngine;
import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerExEngineNotSelectedException;
import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerExManager;
import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerExUnsupportedEngineTypeException;
import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerExUnsupportedLocaleException;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.List;

import jp.co.draratro.agent.client.dialog.task.core.Threading;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.impl.SpeechRecognitionResultImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base implementation for speech recognition.
 */
public abstract class BaseSpeechRecognitionRunner implements SpeechRecognitionRunner, SpeechRecognizerExEngine.OnRecognitionListener {

    private final Logger mLogger = LoggerFactory.getLogger(BaseSpeechRecognitionRunner.class.getSimpleName());

    private final Context mContext;
    /**
     * Set by prepareSpeechRecognition and reset to null only inside the runnable posted by
     * endSpeechRecognition; non-null means a session is prepared or running.
     */
    private SpeechRecognitionContext mSpeechRecognitionContext;

    protected BaseSpeechRecognitionRunner(Context context) {
        mLogger.debug("<{}>close() enter", Long.valueOf(Thread.currentThread().getId()));
        mContext = context;
        mLogger.debug("<{}>close() leave", Long.valueOf(Thread.currentThread().getId()));
    }

    @Override
    public void prepareSpeechRecognition(SpeechRecognitionContext speechRecognitionContext) {
        // Only stores the context, and nothing starts until startSpeechRecognition. Calling this
        // again before the session ends replaces the context, so the earlier one never receives
        // endSpeechRecognition.
        mSpeechRecognitionContext = speechRecognitionContext;
    }

    /**
     * Lets subclasses read the current session context; it returns null once a session has ended.
     */
    protected final SpeechRecognitionContext getSpeechRecognitionContext() {
        return mSpeechRecognitionContext;
    }

    @Override
    public void startSpeechRecognition() {
        mLogger.debug("<{}>startSpeechRecognition() enter", Long.valueOf(Thread.currentThread().getId()));
        // Returns at once because the engine work is posted to the UI thread. The context is
        // therefore checked when the runnable runs, not when this is called: an end that runs
        // first turns this into a no-op.
        Threading.runOnUiThreadAsynchronous(new Runnable() {

            @Override
            public void run() {
                try {
                    mLogger.debug("<{}>startSpeechRecognition() run enter", Long.valueOf(Thread.currentThread().getId()));
                    if (mSpeechRecognitionContext == null) {
                        mLogger.debug("<{}>startSpeechRecognition() run nop", Long.valueOf(Thread.currentThread().getId()));
                        return;
                    }
                    try {
                        // The engine comes from the context's type mapped to the manager's type,
                        // plus the development server flag. It is selected here because
                        // restartSpeechRecognition skips this step and relies on this selection.
                        SpeechRecognizerExManager.selectEngine(
                                mContext, mSpeechRecognitionContext.getSpeechRecognitionEngineType().getSpeechRecognizerExEngineType(), mSpeechRecognitionContext.isUsingDevelopmentServer()
                        );
                        // This object is passed as the listener, so the manager's callbacks arrive
                        // at the on* methods below.
                        SpeechRecognizerExManager.start(mSpeechRecognitionContext.getLocale(), "", mSpeechRecognitionContext.getResponseComplexity(), BaseSpeechRecognitionRunner.this);
                    } catch (SpeechRecognizerExUnsupportedEngineTypeException e) {
                        endSpeechRecognition(SAgentErrorCode.RECOGNIZER_UNSUPPORTED_ENGINETYPE_EXCEPTION, null);
                    } catch (SpeechRecognizerExEngineNotSelectedException e) {
                        endSpeechRecognition(SAgentErrorCode.RECOGNIZER_ENGINE_NOT_SELECTED_EXCEPTION, null);
                    } catch (SpeechRecognizerExUnsupportedLocaleException e) {
                        endSpeechRecognition(SAgentErrorCode.RECOGNIZER_UNSUPPORTED_LOCALE_EXCEPTION, null);
                    }
                } finally {
                    mLogger.debug("<{}>startSpeechRecognition() run leave", Long.valueOf(Thread.currentThread().getId()));
                }
            }
        });
        mLogger.debug("<{}>startSpeechRecognition() leave", Long.valueOf(Thread.currentThread().getId()));
    }

    /**
     * Starts another recognition pass with the engine already selected by startSpeechRecognition,
     * skipping selectEngine. It does nothing once endSpeechRecognition has cleared the context.
     */
    protected void restartSpeechRecognition() {
        mLogger.debug("<{}>restartSpeechRecognition() enter", Long.valueOf(Thread.currentThread().getId()));
        Threading.runOnUiThreadAsynchronous(new Runnable() {

            @Override
            public void run() {
                try {
                    mLogger.debug("<{}>restartSpeechRecognition() run enter", Long.valueOf(Thread.currentThread().getId()));
                    if (mSpeechRecognitionContext == null) {
                        mLogger.debug("<{}>startSpeechRecognition() run nop", Long.valueOf(Thread.currentThread().getId()));
                        return;
                    }
                    try {
                        SpeechRecognizerExManager.start(mSpeechRecognitionContext.getLocale(), "", mSpeechRecognitionContext.getResponseComplexity(), BaseSpeechRecognitionRunner.this);
                    } catch (SpeechRecognizerExUnsupportedEngineTypeException e) {
                        endSpeechRecognition(SAgentErrorCode.RECOGNIZER_UNSUPPORTED_ENGINETYPE_EXCEPTION, null);
                    } catch (SpeechRecognizerExEngineNotSelectedException e) {
                        endSpeechRecognition(SAgentErrorCode.RECOGNIZER_ENGINE_NOT_SELECTED_EXCEPTION, null);
                    } catch (SpeechRecognizerExUnsupportedLocaleException e) {
                        endSpeechRecognition(SAgentErrorCode.RECOGNIZER_UNSUPPORTED_LOCALE_EXCEPTION, null);
                    }
                } finally {
                    mLogger.debug("<{}>restartSpeechRecognition() run leave", Long.valueOf(Thread.currentThread().getId()));
                }
            }
        });
        mLogger.debug("<{}>restartSpeechRecognition() leave", Long.valueOf(Thread.currentThread().getId()));
    }

    @Override
    public void stopSpeechRecognition() {
        try {
            mLogger.debug("<{}>stopSpeechRecognition() enter", Long.valueOf(Thread.currentThread().getId()));
            // Unlike start, this blocks until the UI thread has run the runnable, which reports
            // SERVICE_INTERRUPTED_EXCEPTION with no result. endSpeechRecognition itself only posts
            // another runnable, so the actual close and report happen after this method returns.
            Threading.runOnUiThreadSynchronous(new Runnable() {

                @Override
                public void run() {
                    try {
                        mLogger.debug("<{}>stopSpeechRecognition() run enter", Long.valueOf(Thread.currentThread().getId()));
                        endSpeechRecognition(SAgentErrorCode.SERVICE_INTERRUPTED_EXCEPTION, null);
                    } finally {
                        mLogger.debug("<{}>stopSpeechRecognition() run leave", Long.valueOf(Thread.currentThread().getId()));
                    }
                }

            });
        } catch (InterruptedException e) {
            // An interrupt while waiting is logged and swallowed; callers see no exception.
            mLogger.debug("<{}>stopSpeechRecognition() interrupted", Long.valueOf(Thread.currentThread().getId()));
        } finally {
            mLogger.debug("<{}>stopSpeechRecognition() leave", Long.valueOf(Thread.currentThread().getId()));
        }
    }

    @Override
    public void onPreRecognition() {
        mLogger.debug("<{}>onPreRecognition() enter", Long.valueOf(Thread.currentThread().getId()));
        Preconditions.checkState(mSpeechRecognitionContext != null);
        SpeechRecognitionListener speechRecognitionListener = mSpeechRecognitionContext.getSpeechRecognitionListener();
        if (speechRecognitionListener != null) {
            speechRecognitionListener.onPreRecognition();
        }
        mLogger.debug("<{}>onPreRecognition() leave", Long.valueOf(Thread.currentThread().getId()));
    }

    @Override
    public void onReadyForSpeech() {
        mLogger.debug("<{}>onReadyForSpeech() enter", Long.valueOf(Thread.currentThread().getId()));
        Preconditions.checkState(mSpeechRecognitionContext != null);
        SpeechRecognitionListener speechRecognitionListener = mSpeechRecognitionContext.getSpeechRecognitionListener();
        if (speechRecognitionListener != null) {
            speechRecognitionListener.onReadyForSpeech();
        }
        mLogger.debug("<{}>onReadyForSpeech() leave", Long.valueOf(Thread.currentThread().getId()));
    }

    @Override
    public void onBeginningOfSpeech() {
        mLogger.debug("<{}>onBeginningOfSpeech() enter", Long.valueOf(Thread.currentThread().getId()));
        Preconditions.checkState(mSpeechRecognitionContext != null);
        SpeechRecognitionListener speechRecognitionListener = mSpeechRecognitionContext.getSpeechRecognitionListener();
        if (speechRecognitionListener != null) {
            speechRecognitionListener.onBeginningOfSpeech();
        }
        mLogger.debug("<{}>onBeginningOfSpeech() leave", Long.valueOf(Thread.currentThread().getId()));
    }

    @Override
    public void onRmsChanged(int rmsId) {
        // Forwards the level value unchanged; unlike the other callbacks, it writes no debug log.
        Preconditions.checkState(mSpeechRecognitionContext != null);
        SpeechRecognitionListener speechRecognitionListener = mSpeechRecognitionContext.getSpeechRecognitionListener();
        if (speechRecognitionListener != null) {
            speechRecognitionListener.onRmsChanged(rmsId);
        }
    }

    @Override
    public void onEndOfSpeech() {
        mLogger.debug("<{}>onEndOfSpeech() enter", Long.valueOf(Thread.currentThread().getId()));
        Preconditions.checkState(mSpeechRecognitionContext != null);
        SpeechRecognitionListener speechRecognitionListener = mSpeechRecognitionContext.getSpeechRecognitionListener();
        if (speechRecognitionListener != null) {
            speechRecognitionListener.onEndOfSpeech();
        }
        mLogger.debug("<{}>onEndOfSpeech() leave", Long.valueOf(Thread.currentThread().getId()));
    }

    @Override
    public void onPartialResult(List<String> sentences, List<Integer> scores) {
        // Wraps the candidate sentences and scores, together with the session's engine type, into
        // a result and hands it to the listener; the session keeps running.
        mLogger.debug("<{}>onPartialResult() enter", Long.valueOf(Thread.currentThread().getId()));
        Preconditions.checkState(mSpeechRecognitionContext != null);
        SpeechRecognitionEngineType speechRecognitionEngineType = mSpeechRecognitionContext.getSpeechRecognitionEngineType();
        SpeechRecognitionResultImpl speechRecognitionResult = new SpeechRecognitionResultImpl(sentences, scores, speechRecognitionEngineType);
        SpeechRecognitionListener speechRecognitionListener = mSpeechRecognitionContext.getSpeechRecognitionListener();
        if (speechRecognitionListener != null) {
            speechRecognitionListener.onPartialResult(speechRecognitionResult);
        }
        mLogger.debug("<{}>onPartialResult() leave", Long.valueOf(Thread.currentThread().getId()));
    }

    /**
     * A final result ends the session with NO_ERROR and the wrapped result. The listener is not
     * called here; the result is delivered through the context's endSpeechRecognition.
     */
    @Override
    public void onResult(List<String> sentences, List<Integer> scores) {
        mLogger.debug("<{}>onResult() enter", Long.valueOf(Thread.currentThread().getId()));
        Preconditions.checkState(mSpeechRecognitionContext != null);
        SpeechRecognitionEngineType speechRecognitionEngineType = mSpeechRecognitionContext.getSpeechRecognitionEngineType();
        SpeechRecognitionResultImpl speechRecognitionResult = new SpeechRecognitionResultImpl(sentences, scores, speechRecognitionEngineType);
        endSpeechRecognition(SAgentErrorCode.NO_ERROR, speechRecognitionResult);
        mLogger.debug("<{}>onResult() leave", Long.valueOf(Thread.currentThread().getId()));
    }

    @Override
    public void onError(SpeechRecognizerExEngine.SpeechRecognizerErrorType speechRecognizerErrorType) {
        try {
            mLogger.debug("<{}>onError({}) enter", Long.valueOf(Thread.currentThread().getId()), speechRecognizerErrorType);
            // Unlike the progress callbacks, a missing context is tolerated here, so an error
            // arriving after the session has ended is ignored rather than throwing.
            if (mSpeechRecognitionContext == null) {
                mLogger.debug("<{}>onError() nop", Long.valueOf(Thread.currentThread().getId()));
                return;
            }
            // Each listed engine error type maps to its own RECOGNIZER_ERROR code, and any other
            // type becomes UNKNOWN_ERROR. The NO_ERROR initial value is therefore always
            // overwritten before use.
            SAgentErrorCode error = SAgentErrorCode.NO_ERROR;
            switch (speechRecognizerErrorType) {
                case ERROR_AUDIO:
                    error = SAgentErrorCode.RECOGNIZER_ERROR_AUDIO;
                    break;
                case ERROR_RECOGNIZER_BUSY:
                    error = SAgentErrorCode.RECOGNIZER_ERROR_RECOGNIZER_BUSY;
                    break;
                case ERROR_NETWORK_TIMEOUT:
                    error = SAgentErrorCode.RECOGNIZER_ERROR_NETWORK_TIMEOUT;
                    break;
                case ERROR_SPEECH_TIMEOUT:
                    error = SAgentErrorCode.RECOGNIZER_ERROR_SPEECH_TIMEOUT;
                    break;
                case ERROR_NO_MATCH:
                    error = SAgentErrorCode.RECOGNIZER_ERROR_NO_MATCH;
                    break;
                case ERROR_NETWORK:
                    error = SAgentErrorCode.RECOGNIZER_ERROR_NETWORK;
                    break;
                case ERROR_SERVER:
                    error = SAgentErrorCode.RECOGNIZER_ERROR_SERVER;
                    break;
                case ERROR_CLIENT:
                    error = SAgentErrorCode.RECOGNIZER_ERROR_CLIENT;
                    break;
                case ERROR_INSUFFICIENT_PERMISSIONS:
                    error = SAgentErrorCode.RECOGNIZER_ERROR_INSUFFICIENT_PERMISSIONS;
                    break;
                default:
                    error = SAgentErrorCode.UNKNOWN_ERROR;
                    break;
            }
            endSpeechRecognition(error, null);
        } finally {
            mLogger.debug("<{}>onError() leave", Long.valueOf(Thread.currentThread().getId()));
        }
    }

    /**
     * This is the single exit point for a session, used by results, errors, stop requests and
     * start failures alike. The teardown is posted to the UI thread, so this method returns before
     * the context is notified.
     */
    protected void endSpeechRecognition(final SAgentErrorCode errorCode, final SpeechRecognitionResult speechRecognitionResult) {
        mLogger.debug("<{}>endSpeechRecognition({}) enter", Long.valueOf(Thread.currentThread().getId()), errorCode);
        Threading.runOnUiThreadAsynchronous(new Runnable() {

            @Override
            public void run() {
                try {
                    mLogger.debug("<{}>endSpeechRecognition({}) run enter", Long.valueOf(Thread.currentThread().getId()), errorCode);
                    // The null check makes ending idempotent: only the first end to run closes the
                    // manager and notifies the context. For example, if onResult is followed by
                    // stopSpeechRecognition, both post ends; the first reports NO_ERROR with the
                    // result, and the second finds the field null and is skipped.
                    if (mSpeechRecognitionContext != null) {
                        // The engine selection is cleared and the manager closed before the
                        // context is notified, so anything the context does in response starts
                        // after the old session has been closed.
                        SpeechRecognizerExManager.selectEngine(mContext, null, false);
                        SpeechRecognizerExManager.close();
                        mSpeechRecognitionContext.endSpeechRecognition(errorCode, speechRecognitionResult);
                        // The field is cleared after the context callback, so the context is still
                        // set while that callback runs. If the callback calls
                        // prepareSpeechRecognition synchronously, this line discards the new
                        // context.
                        mSpeechRecognitionContext = null;
                    } else {
                        mLogger.debug("<{}>endSpeechRecognition({}) run skipped", Long.valueOf(Thread.currentThread().getId()));
                    }
                } finally {
                    mLogger.debug("<{}>endSpeechRecognition() run leave", Long.valueOf(Thread.currentThread().getId()));
                }
            }

        });
        mLogger.debug("<{}>endSpeechRecognition() leave", Long.valueOf(Thread.currentThread().getId()));
    }

}
