package jp.co.draratro.agent.client.dialog.task.core.internal;

import jp.co.draratro.agent.client.dialog.task.core.DialogTaskResult;

/**
 * BackgroundDialogTaskResult.
 */
public interface BackgroundDialogTaskResult extends DialogTaskResult {
}
