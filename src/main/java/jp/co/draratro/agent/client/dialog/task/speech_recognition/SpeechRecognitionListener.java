package jp.co.draratro.agent.client.dialog.task.speech_recognition;

/**
 * Callback for different events regarding Speech Recognition Engine can be notified.
 */
public interface SpeechRecognitionListener {

    /**
     * Called at the beginning of Speech Recognition.
     */
    void onPreRecognition();

    /**
     * Called when Speech Recognition is ready to begin to listen to speech.
     */
    void onReadyForSpeech();

    /**
     * Called when Speech Recognition begins to listen to speech.
     */
    void onBeginningOfSpeech();

    /**
     * Called when the RMS of the user's voice changes.
     * @param rms The value of RMS.
     */
    void onRmsChanged(final int rms);

    /**
     * Called when a partial results were received.
     */
    void onPartialResult(final SpeechRecognitionResult partialResult);

    /**
     * Called when Speech Recognition detects the end of speech.
     */
    void onEndOfSpeech();
}
