package jp.co.draratro.agent.client.dialog.task.speech_recognition;

/**
 * Interface for runner which can handle with speech recognitions.
 */
public interface SpeechRecognitionRunner {

    /**
     * Notify the instance of speech recognition context and save it.
     * @param speechRecognitionContext the instance of speech recognition context.
     */
    void prepareSpeechRecognition(SpeechRecognitionContext speechRecognitionContext);

    /**
     * Notify that the speech recognition is started.
     */
    void startSpeechRecognition();

    /**
     * Notify that the speech recognition should stop.
     */
    void stopSpeechRecognition();

}
