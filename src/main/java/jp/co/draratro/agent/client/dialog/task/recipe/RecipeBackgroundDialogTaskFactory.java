package jp.co.draratro.agent.client.dialog.task.recipe;

import jp.co.draratro.agent.client.dialog.task.recipe.impl.RecipeBackgroundDialogTaskImpl;

/**
 * Factory for creating {@link RecipeBackgroundDialogTask} instances.<br>
 */
public final class RecipeBackgroundDialogTaskFactory {
	/**
	 * Constructor.<br>
	 */
	private RecipeBackgroundDialogTaskFactory() {
	}

	/**
	 * Creates a Recipe Background Dialog Task.<br>
	 * 
	 * @param recipeBackgroundDialogTaskParams
	 *            Parameters<br>
	 * @return Task
	 */
	public static RecipeBackgroundDialogTask createDialogTask(
			RecipeBackgroundDialogTaskParams recipeBackgroundDialogTaskParams) {
		// Return task.
		return new RecipeBackgroundDialogTaskImpl(recipeBackgroundDialogTaskParams);
	}
}
