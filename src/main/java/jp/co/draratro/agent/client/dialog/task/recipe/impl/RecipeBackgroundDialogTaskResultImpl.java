package jp.co.draratro.agent.client.dialog.task.recipe.impl;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import jp.co.draratro.agent.client.dialog.task.recipe.RecipeBackgroundDialogTaskResult;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;

/**
 * Implementation of the Recipe Background Dialog Task result.<br>
 */
public final class RecipeBackgroundDialogTaskResultImpl implements RecipeBackgroundDialogTaskResult {
	/**
	 * Error code (immutable).<br>
	 */
	private final SAgentErrorCode mErrorCode;

	/**
	 * ServiceStatus (immutable).<br>
	 */
	private final ServiceStatus mServiceStatus;

	/**
	 * Object representing a Recipe result.<br>
	 */
	private final RecipeResult mRecipeResult;

	/**
	 * Constructor.<br>
	 * 
	 * @param errorCode
	 *            Error code.<br>
	 * @param serviceStatus
	 *            Detailed information for the execution status of Recipe<br>
	 * @param recipeResult
	 *            Recipe result.<br>
	 */
	public RecipeBackgroundDialogTaskResultImpl(final SAgentErrorCode errorCode,
			final ServiceStatus serviceStatus, final RecipeResult recipeResult) {
		// Check arguments.
		Preconditions.checkNotNull(errorCode);
		// The error code and recipe result must not be null. The service status may be null, as
		// when a failed start check ends the task.
		Preconditions.checkNotNull(recipeResult);

		// Set.
		mErrorCode = errorCode;
		// All fields are final, so these references never change after construction.
		mServiceStatus = serviceStatus;
		mRecipeResult = recipeResult;

	}

	@Override
	public SAgentErrorCode getErrorCode() {
		return mErrorCode;
	}

	@Override
	public RecipeResult getRecipeResult() {
		return mRecipeResult;
	}

	@Override
	public ServiceStatus getServiceStatus() {
		// This may be null, so callers must check it before use.
		return mServiceStatus;
	}
}
