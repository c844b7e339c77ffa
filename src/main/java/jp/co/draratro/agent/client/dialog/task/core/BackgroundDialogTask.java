package jp.co.draratro.agent.client.dialog.task.core;

import jp.co.draratro.agent.client.dialog.task.core.internal.BackgroundDialogTaskParams;
import jp.co.draratro.agent.client.dialog.task.core.internal.BackgroundDialogTaskResult;
import jp.co.draratro.agent.client.dialog.task.core.internal.DialogTask;

/**
 * BackgroundDialogTask.
 */
public interface BackgroundDialogTask<T extends BackgroundDialogTaskResult> extends DialogTask {
    /**
     * Get BackgroundDialogTaskParams.
     * @return BackgroundDialogTaskParams
     */
    BackgroundDialogTaskParams getBackgroundDialogTaskParams();

    /**
     * Set DialogTaskListener for internal use.
     * <br/>
     * The real implementation of {@link DialogTaskListener#onStart} method <br/>
     * is performed in {@link jp.co.draratro.agent.client.dialog.task.internal.BackgroundDialogTaskExecutor}.
     * @param dialogTaskListener DialogTaskListener for internal use.
     */
    void setInternalUseDialogTaskListener(DialogTaskListener<T> dialogTaskListener);
}
