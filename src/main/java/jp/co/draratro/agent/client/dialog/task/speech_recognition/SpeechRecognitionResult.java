package jp.co.draratro.agent.client.dialog.task.speech_recognition;

import java.util.List;

/**
 * The result of speech recognition.
 */
public interface SpeechRecognitionResult {

    /**
     * Get the list of recognized sentences.
     * @return list of recognized sentences.
     */
    List<String> getSentences();

    /**
     * Get the list of confidence.
     * @return list of confidence.
     */
    List<Integer> getConfidences();

    /**
     * Get the engine type.
     * @return the engine type.
     */
    SpeechRecognitionEngineType getSpeechRecognitionEngineType();

}
