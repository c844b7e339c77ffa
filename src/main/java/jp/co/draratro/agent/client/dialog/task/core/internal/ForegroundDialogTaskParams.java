package jp.co.draratro.agent.client.dialog.task.core.internal;

/**
 * ForegroundDialogTaskParams.
 */
public interface ForegroundDialogTaskParams extends DialogTaskParams {
}
