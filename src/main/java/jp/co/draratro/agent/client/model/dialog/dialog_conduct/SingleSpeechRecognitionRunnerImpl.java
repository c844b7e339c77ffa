/*
 * Runs one speech recognition pass and measures how long the recognizer takes from the end of
 * speech to its result. onEndOfSpeech records the wall-clock time, and onResult reports the
 * elapsed time to the analytics manager before delegating. The stored time is then reset, so each
 * end of speech is measured at most once.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import android.content.Context;

import java.util.List;

import jp.co.draratro.agent.client.dialog.task.speech_recognition.BaseSpeechRecognitionRunner;
import jp.co.draratro.agent.service.SAgentGoogleAnalyticsManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingleSpeechRecognitionRunnerImpl extends BaseSpeechRecognitionRunner {

    private final Logger mLogger = LoggerFactory.getLogger(SingleSpeechRecognitionRunnerImpl.class.getSimpleName());

    private final Context mContext;
    /**
     * A value of -1 means no end of speech is pending; any value of 0 or more is the time in
     * milliseconds when it happened.
     */
    private long mTimeOnEndOfSpeech = -1L;

    public SingleSpeechRecognitionRunnerImpl(final Context context) {
        super(context);
        mLogger.debug("<{}>ctor() enter", Thread.currentThread().getId());

        mContext = context;

        mLogger.debug("<{}>ctor() leave", Thread.currentThread().getId());
    }

    @Override
    public void onEndOfSpeech() {
        mLogger.debug("<{}>onEndOfSpeech() enter", Thread.currentThread().getId());
        // The time is stamped before the superclass runs, so the superclass's own work counts
        // toward the measured interval.
        mTimeOnEndOfSpeech = System.currentTimeMillis();

        super.onEndOfSpeech();

        mLogger.debug("<{}>onEndOfSpeech() leave", Thread.currentThread().getId());
    }

    @Override
    public void onResult(List<String> utteranceList, List<Integer> similarityList) {
        mLogger.debug("<{}>onResult() enter", Thread.currentThread().getId());
        // A result with no recorded end of speech, or a second result after one was already timed,
        // is skipped.
        if (0 <= mTimeOnEndOfSpeech) {
            // For example, an end of speech at 1000 ms and a result at 1350 ms give 350 ms.
            final long procTime = System.currentTimeMillis() - mTimeOnEndOfSpeech;
            SAgentGoogleAnalyticsManager.storeProcessTime(mContext, "time_end_of_speech2resut", procTime);
            // The reset keeps a later result from being timed against this old end of speech.
            mTimeOnEndOfSpeech = -1L;
        }

        super.onResult(utteranceList, similarityList);

        mLogger.debug("<{}>onResult() leave", Thread.currentThread().getId());
    }
}
