/*
 * A speech recognition runner layered over SingleSpeechRecognitionRunnerImpl that restarts on some
 * errors instead of ending. startSpeechRecognition arms a countdown from the configured retry
 * limit. onError classifies each error and restarts recognition on no-match results without limit,
 * and on speech timeouts while the countdown lasts. Any other error, or a timeout after the
 * countdown is spent, goes to the parent's onError.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerExEngine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 音声認識処理を繰り返すSpeechRecognitionRunner
 *
 */
public class RepeatingSpeechRecognitionRunnerImpl extends SingleSpeechRecognitionRunnerImpl {
    /**
     * The outcome of classifying one error; RETRY_COUNT_DOWN spends one retry before restarting.
     */
    private enum ErrorHandling {
        RETRY,            /* リトライ（リトライ回数をカウントダウンしない） */
        RETRY_COUNT_DOWN, /* リトライ（リトライ回数をカウントダウンする） */
        ABANDON           /* 諦め（後処理を行う） */
        ;
    }

    private final Logger mLogger = LoggerFactory.getLogger(RepeatingSpeechRecognitionRunnerImpl.class.getSimpleName());

    /*
     * コンフィグ情報
     */

    /** タイムアウト時のリトライ回数 */
    private final int mRetryLimit;

    /*
     * 内部情報
     */

    /** リトライカウントダウン */
    private int mRetryDownCount;

    /**
     * コンストラクタ。
     *
     * @param context このアプリのcontext
     * @param retryLimit タイムアウト時のリトライ回数（0 = タイムアウト時はリトライしない）
     */
    public RepeatingSpeechRecognitionRunnerImpl(Context context, int retryLimit) {
        super(context);
        mLogger.debug("<{}>ctor() enter", Thread.currentThread().getId());
        // リトライ回数の指定
        Preconditions.checkArgument(retryLimit >= 0);
        // A limit of 0 means the first timeout already abandons.
        mRetryLimit = retryLimit;
        mLogger.debug("<{}>ctor() leave", Thread.currentThread().getId());
    }

    @Override
    public void startSpeechRecognition() {
        mLogger.debug("<{}>startSpeechRecognition() enter", Thread.currentThread().getId());
        // Re-arms the countdown on every call, so each start gets the full number of timeout
        // retries.
        mRetryDownCount = mRetryLimit;
        super.startSpeechRecognition();
        mLogger.debug("<{}>startSpeechRecognition() leave", Thread.currentThread().getId());
    }

    @Override
    public void onError(SpeechRecognizerExEngine.SpeechRecognizerErrorType errorType) {
        mLogger.debug("<{}>onError({}) enter", Thread.currentThread().getId(), errorType);

        /*
         * エラーごとでのリトライ判定を行う
         */
        ErrorHandling handling = judgeErrorHandling(errorType);
        switch (handling) {
            case RETRY_COUNT_DOWN:
                // Deliberate fall-through: after decrementing, this case continues into RETRY's
                // restart.
                mRetryDownCount--;
                // カウントダウン後はRETRYと同じくリトライする
            case RETRY:
                restartSpeechRecognition();
                break;
            default:
                // ABANDON hands the error to the parent class unchanged.
                super.onError(errorType);
                break;
        }
        mLogger.debug("<{}>onError() leave", Thread.currentThread().getId());
    }

    private ErrorHandling judgeErrorHandling(SpeechRecognizerExEngine.SpeechRecognizerErrorType errorType) {
        mLogger.debug("<{}>judgeErrorHandling({}) enter", Thread.currentThread().getId(), errorType);
        ErrorHandling handling = ErrorHandling.ABANDON;
        switch (errorType) {
            case ERROR_NO_MATCH:
                handling = ErrorHandling.RETRY;
                break;
            case ERROR_SPEECH_TIMEOUT:
                // Example with retryLimit 2: the first timeout counts 2 down to 1 and retries, the
                // second counts 1 down to 0 and retries, and the third finds 0 and abandons.
                // No-match errors never touch the count.
                if (mRetryDownCount > 0) {
                    handling = ErrorHandling.RETRY_COUNT_DOWN;
                } else {
                    handling = ErrorHandling.ABANDON;
                }
                break;
            // Every other error type keeps the default ABANDON.
            default:
                break;
        }
        mLogger.debug("<{}>judgeErrorHandling() leave {}", Thread.currentThread().getId(), handling);
        return handling;
    }
}
