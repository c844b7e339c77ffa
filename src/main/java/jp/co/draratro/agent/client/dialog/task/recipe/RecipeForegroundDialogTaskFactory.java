package jp.co.draratro.agent.client.dialog.task.recipe;

import jp.co.draratro.agent.client.dialog.task.recipe.impl.RecipeForegroundDialogTaskImpl;

/**
 * Factory for creating {@link RecipeForegroundDialogTask} instances.<br>
 */
public final class RecipeForegroundDialogTaskFactory {
	/**
	 * Constructor.<br>
	 */
	private RecipeForegroundDialogTaskFactory() {
	}

	/**
	 * Creates a Recipe Foreground Dialog Task.<br>
	 * 
	 * @param recipeForegroundDialogTaskParams
	 *            Parameters<br>
	 * @return Task
	 */
	public static RecipeForegroundDialogTask createDialogTask(
			RecipeForegroundDialogTaskParams recipeForegroundDialogTaskParams) {
		// Return task.
		return new RecipeForegroundDialogTaskImpl(recipeForegroundDialogTaskParams);
	}
}
