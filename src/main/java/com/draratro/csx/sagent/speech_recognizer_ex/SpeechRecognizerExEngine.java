package com.draratro.csx.sagent.speech_recognizer_ex;

import com.draratro.csx.sagent.util.common.ResponseComplexity;

import java.util.List;
import java.util.Locale;

/**
 * A speech recognition engine. Results and errors come back through an OnRecognitionListener.
 */
public interface SpeechRecognizerExEngine {

    /**
     * Callbacks of one recognition. Confidences are 0..1000 (-1 when the engine gives none).
     */
    interface OnRecognitionListener {
        void onPreRecognition();

        void onReadyForSpeech();

        void onBeginningOfSpeech();

        void onRmsChanged(int rmsdB);

        void onEndOfSpeech();

        void onPartialResult(List<String> sentences, List<Integer> confidences);

        void onResult(List<String> sentences, List<Integer> confidences);

        void onError(SpeechRecognizerErrorType errorType);
    }

    /**
     * Why a recognition failed (the platform SpeechRecognizer's error kinds).
     */
    enum SpeechRecognizerErrorType {
        ERROR_AUDIO,
        ERROR_CLIENT,
        ERROR_INSUFFICIENT_PERMISSIONS,
        ERROR_NETWORK,
        ERROR_NETWORK_TIMEOUT,
        ERROR_NO_MATCH,
        ERROR_RECOGNIZER_BUSY,
        ERROR_SERVER,
        ERROR_SPEECH_TIMEOUT,
        ERROR_UNKNOWN,
    }

    SpeechRecognizerExEngineType getEngineType();

    /** the directory recordings are saved in, or null for no recording */
    String getSaveFilePathName();

    void setSaveFilePathName(String saveFilePathName);

    void start(Locale locale, String id, ResponseComplexity complexity, OnRecognitionListener listener)
            throws SpeechRecognizerExUnsupportedLocaleException;

    void stop();

    void close();
}
