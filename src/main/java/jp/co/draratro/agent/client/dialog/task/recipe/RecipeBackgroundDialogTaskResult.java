package jp.co.draratro.agent.client.dialog.task.recipe;

import com.draratro.csx.sagent.util.common.ServiceStatus;

import jp.co.draratro.agent.client.dialog.task.core.internal.BackgroundDialogTaskResult;

/**
 * Interface of the Recipe Background Dialog Task result.<br>
 */
public interface RecipeBackgroundDialogTaskResult extends BackgroundDialogTaskResult {
	/**
	 * Gets Recipe result.<br>
	 * 
	 * @return Recipe result<br>
	 */
	RecipeResult getRecipeResult();

	/**
	 * Returns ServiceStatus.
	 * 
	 * @return ServiceStatus
	 */
	ServiceStatus getServiceStatus();
}
