package jp.co.draratro.agent.client.dialog.task.speech_recognition;

import jp.co.draratro.agent.client.dialog.task.speech_recognition.impl.SpeechRecognitionForegroundDialogTaskImpl;

/**
 * Factory for {@link SpeechRecognitionForegroundDialogTask}.
 */
public final class SpeechRecognitionForegroundDialogTaskFactory {

    /**
     * Holds only the static factory method, so it is never instantiated.
     */
    private SpeechRecognitionForegroundDialogTaskFactory() {
    }

    /**
     * Create speech recognition in foreground.
     *
     * @param speechRecognitionForegroundDialogTaskParams speech recognition params
     * @return speech recognition task
     */
    public static SpeechRecognitionForegroundDialogTask createDialogTask(SpeechRecognitionForegroundDialogTaskParams speechRecognitionForegroundDialogTaskParams) {
        // A new task is created on each call. The params are passed through as given, with no
        // check here.
        return new SpeechRecognitionForegroundDialogTaskImpl(speechRecognitionForegroundDialogTaskParams);
    }

}
