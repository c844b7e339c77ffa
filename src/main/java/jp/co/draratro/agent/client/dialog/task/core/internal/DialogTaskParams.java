package jp.co.draratro.agent.client.dialog.task.core.internal;

import android.content.Context;

import jp.co.draratro.agent.client.dialog.task.core.DialogTaskListener;
import jp.co.draratro.agent.client.dialog.task.core.DialogTaskResult;

/**
 * DialogTaskParams.
 *
 * @param <T> subclass of DialogTaskResult
 */
public interface DialogTaskParams<T extends DialogTaskResult> {
    /**
     * Get Context which DialogTaskParams holds.
     * @return Context
     */
    Context getContext();

    /**
     * Get DialogTaskListener which DialogTaskParams holds.
     * @return DialogTaskListener
     */
    DialogTaskListener<T> getDialogTaskListener();
}
