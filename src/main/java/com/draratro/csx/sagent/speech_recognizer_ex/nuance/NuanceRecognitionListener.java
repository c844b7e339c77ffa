package com.draratro.csx.sagent.speech_recognizer_ex.nuance;

import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerExEngine;

import java.util.List;

/**
 * Callbacks from a Nuance recognizer; NuanceListener forwards each one, converting rmsdB to int
 * and dropping speechLength.
 */
public interface NuanceRecognitionListener {
    /**
     * Called when the recognizer is ready to take speech.
     */
    void onReadyForSpeech();

    /**
     * called when the recording of input speech begins
     */
    void onBeginningOfSpeech();

    /**
     * Calculates input speech volume
     *
     * @param rmsdB the volume of the recording
     */
    void onRmsChanged(float rmsdB);

    /**
     * Called when the recording of input speech ends
     *
     * @param speechLength the length in ms that the user spoke
     */
    void onEndOfSpeech(int speechLength);

    /**
     * Called when speech recognition is complete
     *
     * @param recognitionResultList list of results
     * @param confidences           list of corresponding confidence levels
     */
    void onResults(List<String> recognitionResultList, List<Integer> confidences);

    /**
     * Called when a network or recognition error occurred.
     */
    void onError(SpeechRecognizerExEngine.SpeechRecognizerErrorType errorType);
}
