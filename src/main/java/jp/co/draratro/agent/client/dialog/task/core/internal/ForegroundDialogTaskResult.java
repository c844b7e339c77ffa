package jp.co.draratro.agent.client.dialog.task.core.internal;

import jp.co.draratro.agent.client.dialog.task.core.DialogTaskResult;

/**
 * ForegroundDialogTaskResult.
 */
public interface ForegroundDialogTaskResult extends DialogTaskResult {
}
