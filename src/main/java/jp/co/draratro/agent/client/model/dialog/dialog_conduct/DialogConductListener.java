/*
 * Receives foreground dialog progress: one initialization notice, then start and end notices for
 * speech recognition, recipe and presentation tasks, with presentation split into normal and
 * summary-info variants. The conductor gets this listener at construction rather than per call.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionResult;

public interface DialogConductListener {
    void onDialogConductorInitialized();

    void onSpeechRecognitionForegroundDialogTaskStart();

    /**
     * The recognition end carries both a RecipeResult and the SpeechRecognitionResult, while the
     * recipe end carries a ServiceStatus instead.
     */
    void onSpeechRecognitionForegroundDialogTaskEnd(
            SAgentErrorCode errorCode, RecipeResult result, SpeechRecognitionResult speechRecognitionResult);

    void onRecipeForegroundDialogTaskStart();

    void onRecipeForegroundDialogTaskEnd(
            SAgentErrorCode errorCode, ServiceStatus serviceStatus, RecipeResult result);

    void onPresentationForegroundDialogTaskStart(
            final SAgentErrorCode errorCode, final RecipeResult result);

    void onPresentationForegroundDialogTaskStartForSummaryInfo(
            final SAgentErrorCode errorCode, final RecipeResult result);

    void onPresentationForegroundDialogTaskEnd(
            final SAgentErrorCode errorCode, final RecipeResult result);

    void onPresentationForegroundDialogTaskEndForSummaryInfo(
            final SAgentErrorCode errorCode, final RecipeResult result);
}
