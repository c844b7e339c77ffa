package jp.co.draratro.agent.client.dialog.task.core;

import jp.co.draratro.agent.client.dialog.task.core.internal.DialogTask;
import jp.co.draratro.agent.client.dialog.task.core.internal.ForegroundDialogTaskParams;

/**
 * ForegroundDialogTask.
 */
public interface ForegroundDialogTask extends DialogTask {
    /**
     * Get ForegroundDialogTaskParams.
     * @return ForegroundDialogTaskParams
     */
    ForegroundDialogTaskParams getForegroundDialogTaskParams();
}
