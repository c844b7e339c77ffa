/*
 * Runs one foreground dialog task at a time on a dedicated HandlerThread that the constructor
 * starts. Starting a task first cancels the one held, stores the new one under a lock, and then
 * posts a runnable that starts whatever task is held when it runs. Two atomic flags coordinate
 * with cancels from other threads: one records an outside cancel request so a start racing it is
 * dropped, and the other lets only one cancel pass run at a time. close cancels the task, quits
 * the looper and joins the thread.
 */
package jp.co.draratro.agent.client.dialog.task.internal;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.Closeable;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.draratro.agent.client.dialog.task.core.ForegroundDialogTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Executor of {@link ForegroundDialogTask}.
 */
public final class ForegroundDialogTaskExecutor implements Closeable {
    // ##########################################################
    // field

    /**
     * Logger.
     */
    private final Logger mLogger = LoggerFactory.getLogger(
            ForegroundDialogTaskExecutor.class.getSimpleName());

    /**
     * Handler thread for {@link ForegroundDialogTask}.
     */
    private final HandlerThread mHandlerThreadForForegroundDialogTask;

    /**
     * Indicates whether cancel() was called or not.
     */
    private final AtomicBoolean mIsCancelRequested = new AtomicBoolean(false);

    /**
     * Indicates whether the process of cancel() is in progress or not.
     */
    private final AtomicBoolean mIsCancelingInProgress = new AtomicBoolean(false);

    /**
     * Monitor guarding the held task. The runnable holds it while the task's start runs, so a
     * cancel waits until start returns.
     */
    private final Object mForegroundDialogTaskInProgressSync = new Object();

    /**
     * The task started or about to start; null when none is held or after it was cancelled.
     */
    private ForegroundDialogTask mForegroundDialogTaskInProgress;

    // ##########################################################
    // constructor

    /**
     * Constructor.
     */
    public ForegroundDialogTaskExecutor() {
        mLogger.debug("ctor() enter");
        mHandlerThreadForForegroundDialogTask
                = new HandlerThread(this.getClass().getSimpleName());
        mHandlerThreadForForegroundDialogTask.start();
        mLogger.debug("ctor() leave");
    }

    // ##########################################################
    // public method

    public void startForegroundDialogTask(ForegroundDialogTask dialogTask) {
        try {
            mLogger.debug("startForegroundDialogTask({}) enter", dialogTask.getClass().getSimpleName());
            // Clears any earlier cancel request, so only a cancel that arrives during this call
            // can stop the new task.
            mIsCancelRequested.set(false);
            // Cancels the previously held task, if there is one, before replacing it.
            internalCancelForegroundDialogTask();

            // When canceled in the meantime, skip posting the task to the Handler
            if (mIsCancelRequested.get()) {
                // Reached when cancelForegroundDialogTask runs on another thread between the reset
                // above and this check; the new task is neither stored nor posted.
                mLogger.debug("startForegroundDialogTask() mIsCancelRequested == true then skip");
                return;
            }

            mLogger.debug("startForegroundDialogTask() sync wait");
            synchronized (mForegroundDialogTaskInProgressSync) {
                mLogger.debug("startForegroundDialogTask() sync enter");
                mForegroundDialogTaskInProgress = dialogTask;
                mLogger.debug("startForegroundDialogTask() sync leave");
            }

            // Start the task on the handler thread
            Handler handler = new Handler(mHandlerThreadForForegroundDialogTask.getLooper());
            // A new Handler is made on the thread's looper for each call. The runnable runs later
            // on that thread, so this method returns before the task starts.
            handler.post(new ForegroundDialogTaskRunnable());

        } finally {
            mLogger.debug("startForegroundDialogTask() leave");
        }
    }

    public void cancelForegroundDialogTask() {
        mLogger.debug("cancelForegroundDialogTask() enter");
        // Marks the request first, so a start running at the same time sees it after its own
        // internal cancel and drops its task.
        mIsCancelRequested.set(true);
        internalCancelForegroundDialogTask();
        mLogger.debug("cancelForegroundDialogTask() leave");
    }

    private void internalCancelForegroundDialogTask() {
        try {
            mLogger.debug("internalCancelForegroundDialogTask() enter");
            // Allows one cancel pass at a time: a concurrent call returns at once without waiting
            // and leaves the task to the pass already running.
            if (!mIsCancelingInProgress.compareAndSet(false, true)) {
                mLogger.debug("internalCancelForegroundDialogTask() canceling in progress then skip");
                return;
            }
            mLogger.debug("internalCancelForegroundDialogTask() sync wait");
            synchronized (mForegroundDialogTaskInProgressSync) {
                mLogger.debug("internalCancelForegroundDialogTask() sync enter");
                if (mForegroundDialogTaskInProgress != null) {
                    mLogger.debug("internalCancelForegroundDialogTask() {}#cancel() invoke",
                            mForegroundDialogTaskInProgress.getClass().getSimpleName());
                    // Called under the lock, so if the runnable is inside start on the handler
                    // thread, this waits until start returns.
                    mForegroundDialogTaskInProgress.cancel();
                    mLogger.debug("internalCancelForegroundDialogTask() {}#cancel() returned",
                            mForegroundDialogTaskInProgress.getClass().getSimpleName());
                    mForegroundDialogTaskInProgress = null;
                    mLogger.debug("internalCancelForegroundDialogTask() mForegroundDialogTaskInProgress:{}",
                            mForegroundDialogTaskInProgress);
                }
                mLogger.debug("internalCancelForegroundDialogTask() sync leave");
            }
            mIsCancelingInProgress.set(false);
        } finally {
            mLogger.debug("internalCancelForegroundDialogTask() leave");
        }
    }

    @Override
    public void close() {
        // Cancel running task
        mLogger.debug("close() enter");
        internalCancelForegroundDialogTask();

        // Quitting the looper ends the thread's loop; messages still queued, including a posted
        // runnable that has not run, are not processed.
        mHandlerThreadForForegroundDialogTask.quit();

        try {
            // Wait to complete HandlerThread
            mLogger.debug("close() join wait");
            // Waits with no timeout for the handler thread to finish, including any start still
            // running on it.
            mHandlerThreadForForegroundDialogTask.join();
            mLogger.debug("close() join done");
        } catch (InterruptedException e) {
            // On interruption the wait ends early and close returns; the interrupt flag is not
            // restored.
            mLogger.debug("close() join interrupted");
        }
        mLogger.debug("close() leave");
    }

    // ##########################################################
    // inner class

    /**
     * Runs the {@link ForegroundDialogTask} in progress.
     */
    private final class ForegroundDialogTaskRunnable implements Runnable {
        @Override
        public void run() {
            mLogger.debug("ForegroundDialogTaskRunnable#run() enter");
            mLogger.debug("ForegroundDialogTaskRunnable#run() sync wait");
            synchronized (mForegroundDialogTaskInProgressSync) {
                mLogger.debug("ForegroundDialogTaskRunnable#run() sync enter");
                // Reads the field at run time, so it starts the task held now, which may not be
                // the one stored when this runnable was posted. A null here, left by a cancel,
                // means nothing runs.
                if (mForegroundDialogTaskInProgress != null) {
                    mLogger.debug("ForegroundDialogTaskRunnable#run() {}#start() invoke",
                            mForegroundDialogTaskInProgress.getClass().getSimpleName());
                    mForegroundDialogTaskInProgress.start();
                    mLogger.debug("ForegroundDialogTaskRunnable#run() {}#start() returned",
                            mForegroundDialogTaskInProgress.getClass().getSimpleName());
                } else {
                    mLogger.debug("ForegroundDialogTaskRunnable#run() mForegroundDialogTaskInProgress is null then skipped");
                }
                mLogger.debug("ForegroundDialogTaskRunnable#run() sync leave");
            }
            mLogger.debug("ForegroundDialogTaskRunnable#run() leave");
        }
    }
}
