package jp.co.draratro.agent.client.dialog.task.recipe.impl;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import jp.co.draratro.agent.client.dialog.task.core.DialogTaskListener;
import jp.co.draratro.agent.client.dialog.task.core.OnStartArgs;
import jp.co.draratro.agent.client.dialog.task.core.internal.BackgroundDialogTaskParams;
import jp.co.draratro.agent.client.dialog.task.impl.OnStartArgsImpl;
import jp.co.draratro.agent.client.dialog.task.presentation.impl.PresentationSetImpl;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeBackgroundDialogTask;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeBackgroundDialogTaskParams;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeBackgroundDialogTaskResult;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the Recipe Background Dialog Task.<br>
 */
public final class RecipeBackgroundDialogTaskImpl extends RecipeBaseDialogTaskImpl<RecipeBackgroundDialogTaskResult>
		implements RecipeBackgroundDialogTask<RecipeBackgroundDialogTaskResult> {
	/**
	 * Logger.<br>
	 */
	private final Logger mLogger = LoggerFactory.getLogger(RecipeBackgroundDialogTaskImpl.class.getSimpleName());
	/**
	 * Dialog task listener used internally.<br>
	 */
	private DialogTaskListener<RecipeBackgroundDialogTaskResult> mInternalUseDialogTaskListener;
	/**
	 * Sync object for mInternalUseDialogTaskListener.<br>
	 */
	private final Object mInternalUseDialogTaskListenerSync = new Object();

	/**
	 * Recipe Background Dialog Task Parameter.<br>
	 */
	private final RecipeBackgroundDialogTaskParams mRecipeBackgroundDialogTaskParams;

	/**
	 * Constructor.<br>
	 * 
	 * @param recipeBackgroundDialogTaskParams
	 *            Parameters.<br>
	 */
	public RecipeBackgroundDialogTaskImpl(final RecipeBackgroundDialogTaskParams recipeBackgroundDialogTaskParams) {
		// The base class gets the same parameters; the typed reference kept here is what
		// getBackgroundDialogTaskParams returns.
		super(recipeBackgroundDialogTaskParams);

		// Set.
		mRecipeBackgroundDialogTaskParams = recipeBackgroundDialogTaskParams;
	}

	/**
	 * Get parameter.<br>
	 */
	@Override
	public BackgroundDialogTaskParams getBackgroundDialogTaskParams() {

		return mRecipeBackgroundDialogTaskParams;
	}

	/**
	 * Sets dialog task listener to use internally.<br>
	 * 
	 * @param dialogTaskListener
	 *            Dialog task listener.<br>
	 */
	@Override
	public void setInternalUseDialogTaskListener(DialogTaskListener<RecipeBackgroundDialogTaskResult> dialogTaskListener) {

		// This lock is shared with the start and end notifications, so a listener swap never
		// happens partway through a notification.
		synchronized (mInternalUseDialogTaskListenerSync) {
			mInternalUseDialogTaskListener = dialogTaskListener;
		}
	}

	@Override
	protected RecipeBackgroundDialogTaskResult createDialogTaskResult(SAgentErrorCode errorCode, ServiceStatus serviceStatus,
			RecipeResult recipeResult) {

		RecipeBackgroundDialogTaskResult chatBackgroundDialogTaskResult = new RecipeBackgroundDialogTaskResultImpl(
				errorCode, serviceStatus, recipeResult);

		return chatBackgroundDialogTaskResult;
	}

	@Override
	protected final void notifyDialogTaskOnStart() {
		try {

			mLogger.debug("notifyDialogTaskOnStart() enter");

			// * Event of start notification - Entry *

			// Get Dialog task listener to use internally.
			synchronized (mInternalUseDialogTaskListenerSync) {
				mLogger.debug("notifyDialogTaskOnStart() sync");

				// With no internal listener there is no start check, and only the base start
				// notification runs.
				if (mInternalUseDialogTaskListener != null) {
					// * Event of start notification - Listener *

					// Create arguments.
					OnStartArgs onStartArgs = new OnStartArgsImpl();

					// Notify.
					mInternalUseDialogTaskListener.onStart(onStartArgs);

					// Listener reported an error: end the task with it.
					SAgentErrorCode errorCode = onStartArgs.getErrorCode();
					// A listener error ends the task with an empty presentation set and a null
					// service status. The base start notification below is then skipped.
					if (errorCode != SAgentErrorCode.NO_ERROR) {
						// This call takes the same lock again on the same thread; Java monitors
						// are reentrant, so it does not block.
						this.notifyDialogTaskOnEnd(this.createDialogTaskResult(errorCode, null,
								this.createRecipeResult(new PresentationSetImpl())));
						return;
					}

					// * Event of start notification - end *
				}
			}

			super.notifyDialogTaskOnStart();

			// * Event of start notification - leave *

		} finally {

			mLogger.debug("notifyDialogTaskOnStart() leave");
		}
	}

	@Override
	protected final void notifyDialogTaskOnEnd(RecipeBackgroundDialogTaskResult recipeBackgroundDialogTaskResult) {
		// Base listeners are told first, then the internal listener, under the lock that
		// setInternalUseDialogTaskListener also uses.
		super.notifyDialogTaskOnEnd(recipeBackgroundDialogTaskResult);

		synchronized (mInternalUseDialogTaskListenerSync) {
			// Notify the task result.
			if (mInternalUseDialogTaskListener != null) {
				mInternalUseDialogTaskListener.onEnd(recipeBackgroundDialogTaskResult);
			}
		}
	}
}
