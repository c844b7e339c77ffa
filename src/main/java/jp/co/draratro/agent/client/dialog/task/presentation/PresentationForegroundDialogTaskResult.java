package jp.co.draratro.agent.client.dialog.task.presentation;

import jp.co.draratro.agent.client.dialog.task.core.internal.ForegroundDialogTaskResult;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;

/** Result of ForegroundDialogTask for presentation */
public interface PresentationForegroundDialogTaskResult extends ForegroundDialogTaskResult {

    /**
     * Gets result of recipe
     *
     * @return result of recipe
     */
    RecipeResult getRecipeResult();

}
