/*
 * Passes each call to one of two executors this object owns: foreground tasks go to a single
 * handler thread and background tasks go to a thread pool. Both executors are built with the
 * instance and are released only by close, so a manager keeps its threads until it is closed.
 */
package jp.co.draratro.agent.client.dialog.task.impl;

import jp.co.draratro.agent.client.dialog.task.DialogTaskManager;
import jp.co.draratro.agent.client.dialog.task.core.BackgroundDialogTask;
import jp.co.draratro.agent.client.dialog.task.core.ForegroundDialogTask;
import jp.co.draratro.agent.client.dialog.task.core.internal.BackgroundDialogTaskResult;
import jp.co.draratro.agent.client.dialog.task.core.internal.DialogTask;
import jp.co.draratro.agent.client.dialog.task.internal.BackgroundDialogTaskExecutor;
import jp.co.draratro.agent.client.dialog.task.internal.ForegroundDialogTaskExecutor;

/**
 * Implementation of {@link DialogTaskManager}.
 */
public final class DialogTaskManagerImpl implements DialogTaskManager {
    /**
     * Building this executor starts its handler thread at once, so every manager instance holds a
     * live thread from creation onward.
     */
    private final ForegroundDialogTaskExecutor mForegroundDialogTaskExecutor = new ForegroundDialogTaskExecutor();
    private final BackgroundDialogTaskExecutor mBackgroundDialogTaskExecutor = new BackgroundDialogTaskExecutor();

    @Override
    public void startForegroundDialogTask(ForegroundDialogTask dialogTask) {
        mForegroundDialogTaskExecutor.startForegroundDialogTask(dialogTask);
    }

    @Override
    public void cancelForegroundDialogTask() {
        mForegroundDialogTaskExecutor.cancelForegroundDialogTask();
    }

    @Override
    public void startBackgroundDialogTask(BackgroundDialogTask<BackgroundDialogTaskResult> dialogTask) {
        mBackgroundDialogTaskExecutor.startBackgroundDialogTask(dialogTask);
    }

    @Override
    public void cancelAllDialogTasks() {
        // Covers both kinds of task: first the foreground task, then every background task that
        // has reported starting.
        cancelForegroundDialogTask();
        mBackgroundDialogTaskExecutor.cancelAllBackgroundDialogTasks();
    }

    @Override
    public void cancelBackgroundDialogTask(DialogTask dialogTask) {
        mBackgroundDialogTaskExecutor.cancelBackgroundDialogTask(dialogTask);
    }

    @Override
    public void close() {
        // Foreground close joins its thread. Background close can block for up to two 60-second
        // waits, so this call may take minutes.
        mForegroundDialogTaskExecutor.close();
        mBackgroundDialogTaskExecutor.close();
    }
}
