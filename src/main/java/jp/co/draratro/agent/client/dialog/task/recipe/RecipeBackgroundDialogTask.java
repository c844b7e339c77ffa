package jp.co.draratro.agent.client.dialog.task.recipe;

import jp.co.draratro.agent.client.dialog.task.core.BackgroundDialogTask;

/**
 * Interface of the Recipe Background Dialog Task.<br>
 */
public interface RecipeBackgroundDialogTask<T extends RecipeBackgroundDialogTaskResult> extends
		BackgroundDialogTask<T> {
}
