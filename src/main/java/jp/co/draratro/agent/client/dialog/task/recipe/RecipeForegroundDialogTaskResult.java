package jp.co.draratro.agent.client.dialog.task.recipe;

import com.draratro.csx.sagent.util.common.ServiceStatus;

import jp.co.draratro.agent.client.dialog.task.core.internal.ForegroundDialogTaskResult;

/**
 * Interface of the Recipe foreground Dialog Task result.<br>
 */
public interface RecipeForegroundDialogTaskResult extends ForegroundDialogTaskResult {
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
