/*
 * Wraps a Nuance recognizer behind the shared engine interface, for the three Nuance engine types
 * only. start saves the caller's listener and sentence id, calls stop to cancel any pending run,
 * then startRecognize sends onPreRecognition, creates or reuses a recognizer for the locale, sets
 * its save path and a forwarding listener, and posts a delayed runnable that starts speech input.
 * NuanceListener passes each callback on to the caller's listener, calling stop first for results
 * and errors. mHandler and mSpeechRecognizer are shared by start, stop, close and the inner
 * classes.
 */
package com.draratro.csx.sagent.speech_recognizer_ex.nuance;

import android.content.Context;
import android.os.Handler;

import com.draratro.csx.sagent.speech_recognizer_ex.BaseSpeechRecognizerExEngine;
import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerExEngine;
import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerExEngineType;
import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerExFileUtils;
import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerExUnsupportedEngineTypeException;
import com.draratro.csx.sagent.speech_recognizer_ex.nuance.nmt.NuanceNmtSpeechRecognizer;
import com.draratro.csx.sagent.util.common.ResponseComplexity;

import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Nuance speech recognition engine wrapper class
 */
public final class NuanceNmtSpeechRecognizerExEngine extends BaseSpeechRecognizerExEngine {
    private final Logger mLogger = LoggerFactory.getLogger(NuanceNmtSpeechRecognizerExEngine.class);

    /**
     * The delay(ms) before speech input starts after setting the recognition listener
     */
    private static final long DELAY_FOR_START_SOUND_MILLIS = 600L;

    private final Context mContext;

    private final SpeechRecognizerExEngineType mEngineType;

    private final boolean mUseDevelopmentServer;

    // sound save directory/filename
    private String mRecordingFilePath;

    private Handler mHandler;

    private SpeechRecognizerExEngine.OnRecognitionListener mOnRecognitionListener;

    private String mSentenceId;

    private String mNuanceLocale;
    private final String mOutputPath;
    private NuanceSpeechRecognizer mSpeechRecognizer;
    private Locale mRecognizerLocale;

    private SpeechRunnable mSpeechRunnable = new SpeechRunnable();

    /**
     * Constructor
     *
     * @param context            android application context
     * @param engineType         Nuance speech recognition engine type
     * @param useDevelopmentServer whether use development server
     */
    public NuanceNmtSpeechRecognizerExEngine(Context context, SpeechRecognizerExEngineType engineType,
            boolean useDevelopmentServer) {
        // Any other engine type throws here, before any field is assigned.
        switch (engineType) {
            case NUANCE_NORMAL:
            case NUANCE_VOCON:
            case NUANCE_RECORD:
                // Success to create engine
                break;
            default:
                throw new SpeechRecognizerExUnsupportedEngineTypeException(engineType.toString());
        }

        mContext = context;
        mEngineType = engineType;
        mUseDevelopmentServer = useDevelopmentServer;
        // The output directory is fixed once at construction, and every recording path built in
        // startRecognize lies under it.
        mOutputPath = SpeechRecognizerExFileUtils.getOutputDirectory(context);
    }

    @Override
    public SpeechRecognizerExEngineType getEngineType() {
        return mEngineType;
    }

    @Override
    public void start(Locale locale, String sentenceId, ResponseComplexity complexity,
            SpeechRecognizerExEngine.OnRecognitionListener listener) {
        mOnRecognitionListener = listener;
        mSentenceId = sentenceId;
        // Stopping first removes a start that is still waiting out its delay, so calling start
        // twice within 600 ms begins speech input only once, for the newer request.
        stop();
        startRecognize(mOnRecognitionListener, mSentenceId, locale);
    }

    @Override
    public void stop() {
        // mHandler is non-null only from startRecognize until the next stop, so a repeated stop
        // skips the removal.
        if(mHandler != null) {
            mHandler.removeCallbacks(mSpeechRunnable);
            mHandler = null;
        }
        if(mSpeechRecognizer != null) {
            mSpeechRecognizer.stopListening();
        }
    }

    @Override
    public void close() {
        stop();
        // Nulling after destroy makes the next start build a fresh recognizer instead of reusing a
        // destroyed one.
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.destroy();
            mSpeechRecognizer = null;
        }
    }

    private void startRecognize(SpeechRecognizerExEngine.OnRecognitionListener listener, String sentenceId,
            Locale locale) {
        // notify before recognition starts
        listener.onPreRecognition();

        // Created on the first start and reused until close() or until a different locale is
        // passed, which builds a new recognizer for that locale.
        if (mSpeechRecognizer == null || !locale.equals(mRecognizerLocale)) {
            // When the locale changes, for example from en_US to fr_FR, the old recognizer is
            // destroyed before the new one replaces it.
            if (mSpeechRecognizer != null) {
                mSpeechRecognizer.destroy();
            }
            mSpeechRecognizer = new NuanceNmtSpeechRecognizer(mContext, locale, mUseDevelopmentServer);
            mRecognizerLocale = locale;
        }
        // For new Locale("en", "US") and sentence id "42", the file name is "en_US.42".
        String filename = locale.toString() + "." + sentenceId;
        String recordFilePath = buildRecordingFilePathName(mOutputPath, filename);
        mSpeechRecognizer.setSaveFilePathName(recordFilePath);
        mSpeechRecognizer.setRecognitionListener(new NuanceListener(listener));

        // A Handler built with no arguments binds to the calling thread's Looper, so start must be
        // called on a thread that has one, and the delayed speech start then runs on that thread.
        mHandler = new Handler();
        mHandler.postDelayed(mSpeechRunnable, DELAY_FOR_START_SOUND_MILLIS);
    }

    @Override
    public String getSaveFilePathName() {
        return mRecordingFilePath;
    }

    @Override
    public void setSaveFilePathName(String filePathName) {
        mRecordingFilePath = filePathName;
    }


    public class NuanceListener implements NuanceRecognitionListener {
        private final SpeechRecognizerExEngine.OnRecognitionListener mOnRecognitionListener;

        public NuanceListener(SpeechRecognizerExEngine.OnRecognitionListener listener) {
            mOnRecognitionListener = listener;
        }

        @Override
        public void onReadyForSpeech() {
            mOnRecognitionListener.onReadyForSpeech();
        }

        @Override
        public void onBeginningOfSpeech() {
            mOnRecognitionListener.onBeginningOfSpeech();
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            // The cast drops the fraction toward zero, so 3.7 becomes 3 and -2.5 becomes -2.
            mOnRecognitionListener.onRmsChanged((int) rmsdB);
        }

        @Override
        public void onEndOfSpeech(int speechLength) {
            // The speech length is not passed on, because the caller's onEndOfSpeech takes no
            // arguments.
            mOnRecognitionListener.onEndOfSpeech();
        }

        @Override
        public void onResults(List<String> results, List<Integer> confidences) {
            // Calling stop before forwarding clears the pending start and stops listening, so the
            // caller can start again from inside onResult.
            stop();
            mOnRecognitionListener.onResult(results, confidences);
        }

        @Override
        public void onError(SpeechRecognizerExEngine.SpeechRecognizerErrorType errorType) {
            // Errors end the session the same way as results, before the caller is told.
            stop();
            mOnRecognitionListener.onError(errorType);
        }
    }

    public class SpeechRunnable implements Runnable {
        @Override
        public void run() {
            // Runs after the start delay and uses whichever recognizer is current at that moment.
            mSpeechRecognizer.speech(mNuanceLocale);
        }
    }
}
