package jp.co.draratro.agent.client.dialog.task.recipe;

import jp.co.draratro.agent.client.dialog.task.core.ForegroundDialogTask;

/**
 * Interface of the Recipe Foreground Dialog Task.<br>
 */
public interface RecipeForegroundDialogTask extends ForegroundDialogTask {
	// Nothing to do.
}
