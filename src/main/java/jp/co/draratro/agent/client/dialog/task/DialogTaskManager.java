package jp.co.draratro.agent.client.dialog.task;

import java.io.Closeable;

import jp.co.draratro.agent.client.dialog.task.core.BackgroundDialogTask;
import jp.co.draratro.agent.client.dialog.task.core.ForegroundDialogTask;
import jp.co.draratro.agent.client.dialog.task.core.internal.BackgroundDialogTaskResult;
import jp.co.draratro.agent.client.dialog.task.core.internal.DialogTask;

/**
 * DialogTaskManager.
 * <br/>
 * Threads to call DialogTask as follows.
 * <ul>
 * <li/>DialogTask for Foreground runs on own HandlerThread <br/>
 * that is the same lifecycle as DialogTaskManager.
 * <li/>DialogTask for Background runs on own thread pool <br/>
 * that is the same lifecycle as DialogTaskManager.
 * </ul>
 * Both are released by {@link #close()}.
 */
public interface DialogTaskManager extends Closeable {
    /**
     * Start Foreground DialogTask.
     * <br/>
     * Foreground DialogTask <b>must</b> be started or cancelled on <br/>
     * the same thread/process as where this DialogTask instance was created on, <br/>
     * See {@link DialogTaskManager} for the processing of threads.
     * @param dialogTask Foreground DialogTask
     */
    void startForegroundDialogTask(ForegroundDialogTask dialogTask);

    /**
     * Cancel Foreground DialogTask.
     * <br/>
     * Foreground DialogTask <b>must</b> be started or cancelled on <br/>
     * the same thread/process as where this DialogTask instance was created on, <br/>
     * See {@link DialogTaskManager} for the processing of threads.
     */
    void cancelForegroundDialogTask();

    /**
     * Start Background DialogTask.
     * <br/>
     * Background DialogTask <b>must</b> be started or cancelled on <br/>
     * the same thread/process as where this DialogTask instance was created on, <br/>
     * See {@link DialogTaskManager} for the processing of threads.
     * See {@link jp.co.draratro.agent.client.dialog.task.internal.BackgroundDialogTaskExecutor}
     * @param dialogTask Background DialogTask
     */
    void startBackgroundDialogTask(BackgroundDialogTask<BackgroundDialogTaskResult> dialogTask);

    /**
     * Cancel all Background DialogTask.
     * <br/>
     * All Background DialogTasks <b>must</b> be started or cancelled on <br/>
     * the same thread/process as where this DialogTask instance was created on, <br/>
     * See {@link DialogTaskManager} for the processing of threads.
     * See {@link jp.co.draratro.agent.client.dialog.task.internal.BackgroundDialogTaskExecutor}
     */
    void cancelAllDialogTasks();

    /**
     * Cancel specified Background DialogTask.
     * <br/>
     * Background DialogTask <b>must</b> be started or cancelled on <br/>
     * the same thread/process as where this DialogTask instance was created on, <br/>
     * See {@link DialogTaskManager} for the processing of threads.
     * See {@link jp.co.draratro.agent.client.dialog.task.internal.BackgroundDialogTaskExecutor}
     * @param dialogTask Backend DialogTask that to be cancelled
     */
    void cancelBackgroundDialogTask(DialogTask dialogTask);
}
