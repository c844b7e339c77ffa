package jp.co.draratro.agent.client.dialog.task.presentation;

import jp.co.draratro.agent.client.dialog.task.core.ForegroundDialogTask;

/**
 * Interface of ForegroundDialogTask implementation to let the app presenting recipe result.
 */
public interface PresentationForegroundDialogTask extends ForegroundDialogTask {

}
