package jp.co.draratro.agent.client.dialog.task.speech_recognition;

import jp.co.draratro.agent.client.dialog.task.core.ForegroundDialogTask;

/**
 * Task for speech recognition in foreground.
 */
public interface SpeechRecognitionForegroundDialogTask extends ForegroundDialogTask {
}
