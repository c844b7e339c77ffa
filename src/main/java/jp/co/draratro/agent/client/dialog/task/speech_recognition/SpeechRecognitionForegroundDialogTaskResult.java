package jp.co.draratro.agent.client.dialog.task.speech_recognition;

import jp.co.draratro.agent.client.dialog.task.core.internal.ForegroundDialogTaskResult;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;

/**
 * The DialogTaskResult interface for SpeechRecognitionForegroundDialogTask.
 */
public interface SpeechRecognitionForegroundDialogTaskResult extends ForegroundDialogTaskResult {

    /**
     * Returns the RecipeResult before this target is executed.
     */
    RecipeResult getPreviousRecipeResult();

    /**
     * Returns SpeechRecognitionResult instance.
     * Values should be checked only when errorCode of this instance returns NO_ERROR.
     */
    SpeechRecognitionResult getSpeechRecognitionResult();

}
