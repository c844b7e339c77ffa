/*
 * Runs background dialog tasks on a thread pool owned by each instance and keeps a list of the
 * tasks that have reported starting, so they can be cancelled one at a time or all together. Each
 * task is wrapped in a DialogTaskFuture that pairs it with the Future from its submission. The
 * listener installed at submit time adds that wrapper to the shared list when the task calls
 * onStart and removes it on onEnd. The list is guarded by its own monitor, and close cancels the
 * listed tasks before shutting the pool down.
 */
package jp.co.draratro.agent.client.dialog.task.internal;

import com.google.common.base.Preconditions;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jp.co.draratro.agent.client.dialog.task.core.BackgroundDialogTask;
import jp.co.draratro.agent.client.dialog.task.core.DialogTaskListener;
import jp.co.draratro.agent.client.dialog.task.core.OnStartArgs;
import jp.co.draratro.agent.client.dialog.task.core.internal.BackgroundDialogTaskResult;
import jp.co.draratro.agent.client.dialog.task.core.internal.DialogTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BackgroundDialogTaskExecutor implements Closeable {
    // ##########################################################
    // static field

    /**
     * Logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(
            BackgroundDialogTaskExecutor.class.getSimpleName());

    /**
     * With one core thread and a bounded queue, work runs on a single thread until the queue
     * fills.
     */
    private static final int THREAD_POOL_EXECUTOR_CORE_POOL_SIZE = 1;

    /**
     * Extra threads up to this count are created only once the queue is full. For example, with
     * one task running and 20 queued, the 22nd submission gets a second thread; with 20 threads
     * busy and 20 queued, the 41st is rejected.
     */
    private static final int THREAD_POOL_EXECUTOR_MAXIMUM_POOL_SIZE = 20;

    private static final long THREAD_POOL_EXECUTOR_KEEP_ALIVE_TIME = 1;

    private static final int LINKED_BLOCKING_QUEUE_CAPACITY = 20;

    /**
     * Each executor instance has its own queue with 20 slots for its pool.
     */
    private final BlockingQueue<Runnable> WORK_QUEUE =
            new LinkedBlockingQueue<Runnable>(LINKED_BLOCKING_QUEUE_CAPACITY);

    // ##########################################################
    // field

    private final List<DialogTaskFuture> mDialogTaskFutures = new ArrayList<>();

    /**
     * No rejection handler is given, so the default abort policy throws RejectedExecutionException
     * when threads and queue are full or after shutdown.
     */
    private final ThreadPoolExecutor mThreadPoolExecutor = new ThreadPoolExecutor(THREAD_POOL_EXECUTOR_CORE_POOL_SIZE,
            THREAD_POOL_EXECUTOR_MAXIMUM_POOL_SIZE, THREAD_POOL_EXECUTOR_KEEP_ALIVE_TIME, TimeUnit.SECONDS, WORK_QUEUE);

    // ##########################################################
    // constructor

    public BackgroundDialogTaskExecutor() {
        LOGGER.debug("ctor() enter");
        LOGGER.debug("ctor() leave");
    }

    // ##########################################################
    // public method

    public void startBackgroundDialogTask(final BackgroundDialogTask<BackgroundDialogTaskResult> dialogTask) {
        LOGGER.debug("startBackgroundDialogTask() enter");

        // The wrapper is created before submission so that the listener below and the pool share
        // one object for later removal and cancel.
        final DialogTaskFuture dialogTaskFuture = new DialogTaskFuture(dialogTask);
        // Replaces the task's internal listener. A task can be cancelled through this executor
        // only after it calls onStart; a task that never calls it is never listed.
        dialogTask.setInternalUseDialogTaskListener(new DialogTaskListener<BackgroundDialogTaskResult>() {
            @Override
            public void onStart(OnStartArgs args) {
                try {
                    LOGGER.debug("DialogTaskListener#onStart() enter");
                    synchronized (mDialogTaskFutures) {
                        mDialogTaskFutures.add(dialogTaskFuture);
                        LOGGER.debug("DialogTaskListener#onStart() dialogTask added:{}", mDialogTaskFutures.size());
                    }

                } finally {
                    LOGGER.debug("DialogTaskListener#onStart() leave {}", args.getErrorCode());
                }
            }

            @Override
            public void onEnd(BackgroundDialogTaskResult result) {
                LOGGER.debug("DialogTaskListener#onEnd() enter");
                synchronized (mDialogTaskFutures) {
                    // The wrapper keeps Object identity equality, so this removes only this task's
                    // entry.
                    mDialogTaskFutures.remove(dialogTaskFuture);
                    LOGGER.debug("DialogTaskListener#onEnd() dialogTask removed:{}", mDialogTaskFutures.size());
                }
                LOGGER.debug("DialogTaskListener#onEnd() leave");
            }
        });

        try {
            dialogTaskFuture.start(mThreadPoolExecutor);
        } catch (RejectedExecutionException e) {
            LOGGER.debug("startBackgroundDialogTask() error:{}", e.getClass().getSimpleName());
        }
        LOGGER.debug("startBackgroundDialogTask() leave");
    }

    public void cancelAllBackgroundDialogTasks() {
        LOGGER.debug("cancelAllBackgroundDialogTasks() enter");
        // The list lock is held for the whole pass, so onStart and onEnd on other threads block
        // until every listed task has been cancelled.
        synchronized (mDialogTaskFutures) {
            LOGGER.debug("cancelAllBackgroundDialogTasks() dialogTask count:{}", mDialogTaskFutures.size());
            for (DialogTaskFuture dialogTaskFuture : mDialogTaskFutures) {
                dialogTaskFuture.cancel();
            }
        }
        LOGGER.debug("cancelAllBackgroundDialogTasks() leave");
    }

    public void cancelBackgroundDialogTask(DialogTask dialogTask) {
        synchronized (mDialogTaskFutures) {
            LOGGER.trace("cancelBackgroundDialogTask() dialogTask={}", dialogTask);
            for (DialogTaskFuture dialogTaskFuture : mDialogTaskFutures) {
                // Matches by reference, not equals, and cancels only the first listed wrapper for
                // that task; a task that is not listed is ignored silently.
                if (dialogTaskFuture.mDialogTask == dialogTask) {
                    dialogTaskFuture.cancel();
                    LOGGER.trace("cancelBackgroundDialogTask() : ###### cancel success. dialogTask={} ######", dialogTask);
                    break;
                }
            }
        }
    }

    @Override
    public void close() {
        LOGGER.debug("close() enter");
        cancelAllBackgroundDialogTasks();
        shutdownAndAwaitTermination(mThreadPoolExecutor);
        LOGGER.debug("close() leave");
    }

    // ##########################################################
    // private method

    private static void shutdownAndAwaitTermination(ExecutorService executorService) {
        // Shuts down in two stages: an orderly shutdown with up to 60 seconds for queued and
        // running work, then shutdownNow, which interrupts workers and drops queued work, followed
        // by another 60 seconds. A second timeout is only logged. If the waiting thread is
        // interrupted, it forces shutdownNow and restores the interrupt flag.
        try {
            LOGGER.debug("shutdownAndAwaitTermination() enter");
            // Disable new tasks from being submitted
            executorService.shutdown();

            // Wait a while for existing tasks to terminate
            if (!executorService.awaitTermination(60, TimeUnit.SECONDS)) {

                LOGGER.debug("shutdownAndAwaitTermination() timeout once");

                // Cancel currently executing tasks
                executorService.shutdownNow();

                // Wait a while for tasks to respond to being cancelled
                if (!executorService.awaitTermination(60, TimeUnit.SECONDS)) {
                    LOGGER.debug("shutdownAndAwaitTermination() timeout twice");
                }
            }
        } catch (InterruptedException ie) {
            LOGGER.debug("shutdownAndAwaitTermination() interrupted");
            // (Re-)Cancel if current thread also interrupted
            executorService.shutdownNow();
            // Preserve interrupt status
            Thread.currentThread().interrupt();
        } finally {
            LOGGER.debug("shutdownAndAwaitTermination() leave");
        }
    }

    // ##########################################################
    // private class

    private static final class DialogTaskFuture {
        private final DialogTask mDialogTask;
        /**
         * Null until start submits, and set back to null by cancel; guarded by this wrapper's
         * monitor.
         */
        private Future<Void> mFuture;

        private DialogTaskFuture(DialogTask dialogTask) {
            Preconditions.checkNotNull(dialogTask);

            mDialogTask = dialogTask;
        }

        private synchronized void start(ExecutorService executorService) {
            LOGGER.debug("DialogTaskFuture#start() enter");
            Preconditions.checkNotNull(executorService);
            // Start is allowed only while no Future is held; calling it while one is set throws
            // IllegalStateException.
            Preconditions.checkState(mFuture == null);

            // If submit throws, mFuture stays null, so a later cancel skips the Future and only
            // calls the task's own cancel.
            mFuture = executorService.submit(new Callable<Void>() {
                @Override
                public Void call() {
                    try {
                        LOGGER.debug("DialogTaskFuture#start() call enter");
                        mDialogTask.start();

                    } finally {
                        LOGGER.debug("DialogTaskFuture#start() call leave");
                    }
                    return null;
                }
            });

            LOGGER.debug("DialogTaskFuture#start() leave");
        }

        private synchronized void cancel() {
            LOGGER.debug("DialogTaskFuture#cancel() enter");
            if (mFuture != null) {
                LOGGER.debug("DialogTaskFuture#cancel() mFuture.cancel(true)");
                // Passing true interrupts the worker thread if the task is running; a task that is
                // still queued will not run.
                mFuture.cancel(true);
                mFuture = null;
            } else {
                LOGGER.debug("DialogTaskFuture#cancel() mFuture is null then skip cancel(true)");
            }

            LOGGER.debug("DialogTaskFuture#cancel() mDialogTask.cancel(true)");
            // The task's own cancel is called every time, even when no Future was held.
            mDialogTask.cancel();
            LOGGER.debug("DialogTaskFuture#cancel() leave");
        }
    }
}
