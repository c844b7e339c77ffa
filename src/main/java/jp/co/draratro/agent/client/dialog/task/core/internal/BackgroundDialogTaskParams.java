package jp.co.draratro.agent.client.dialog.task.core.internal;

/**
 * BackgroundDialogTaskParams.
 */
public interface BackgroundDialogTaskParams extends DialogTaskParams {
}
