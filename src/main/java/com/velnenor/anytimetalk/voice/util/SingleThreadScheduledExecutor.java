package com.velnenor.anytimetalk.voice.util;

import android.support.annotation.NonNull;

import com.velnenor.anytimetalk.core.ExecutorUtils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The class which wraps ScheduledExecutorService for single threaded scheduled execution.
 */
public class SingleThreadScheduledExecutor {

    private static final String LOG_TAG = SingleThreadScheduledExecutor.class.getSimpleName();

    /**
     * Upper bound for awaitTermination, so a waiting release blocks for at most 1000 ms.
     */
    private static final long AWAIT_TIME = 1000L; // ms

    private final String mName;

    /**
     * Never reassigned, so once released this instance silently drops later submitTask and
     * scheduleTask calls.
     */
    private ScheduledExecutorService mExecutorService;

    /**
     * Constructor.
     *
     * @param name The name of thread.
     */
    public SingleThreadScheduledExecutor(@NonNull String name) {
        Log.d(LOG_TAG, "SingleThreadScheduledExecutor: " + name);
        mExecutorService = ExecutorUtils.newSingleThreadScheduledExecutor(name);
        mName = name;
    }

    /**
     * Release the executor. This method waits for the execution finishes if the executor is being
     * executing.
     *
     * The caller should wait for return to prevent creating another thread before the executor
     * is terminated.
     *
     * @param isWaiting {@code true} if the caller waits for the termination of the executor,
     *                  {@code false} otherwise.
     * @return {@code true} if the executor is terminated, {@code false} otherwise.
     */
    public synchronized boolean release(boolean isWaiting) {
        // Returns false when already shut down, so only the first release call can report true.
        // With isWaiting false, true means shutdown was requested, not that running work has
        // finished.
        boolean isTerminated = false;
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            mExecutorService.shutdown();
            Log.d(LOG_TAG, "release: " + mName + " is shut downed.");
            isTerminated = isWaiting ? awaitTermination() : true;
        }
        return isTerminated;
    }

    /**
     * Release the executor. This method sends signal to force the termination of the executor.
     *
     * The caller should wait for return to prevent creating another thread before the executor
     * is terminated.
     *
     * @param isWaiting {@code true} if the caller waits for the termination of the executor,
     *                  {@code false} otherwise.
     * @return {@code true} if the executor is terminated, {@code false} otherwise.
     */
    public synchronized boolean releaseNow(boolean isWaiting) {
        boolean isTerminated = false;
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            // shutdownNow interrupts the running task and discards queued ones; the list of
            // discarded tasks is ignored.
            mExecutorService.shutdownNow();
            Log.d(LOG_TAG, "releaseNow: " + mName + " is shut downed.");
            isTerminated = isWaiting ? awaitTermination() : true;
        }
        return isTerminated;
    }

    /**
     * Submit runnable to be executed.
     *
     * @param runnable The runnable to be executed.
     */
    public synchronized void submitTask(@NonNull Runnable runnable) {
        Log.d(LOG_TAG, "submitTask: submit task(" + mName + ").");
        // Tasks arriving after release are dropped without error; only the log line above records
        // them.
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            mExecutorService.submit(runnable);
        }
    }

    /**
     * Schedule runnable to be executed.
     *
     * @param runnable The runnable to be executed.
     * @param delay The delay time.
     * @param unit The unit of the delay.
     */
    public synchronized void scheduleTask(@NonNull Runnable runnable, long delay, TimeUnit unit) {
        Log.d(LOG_TAG, "scheduleTask: schedule task(" + mName + ", " + delay + " " + unit + ").");
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            mExecutorService.schedule(runnable, delay, unit);
        }
    }

    // Called right after shutdown, so the executor is already shut down here.
    private synchronized boolean awaitTermination() {
        boolean isTerminated = false;
        if (mExecutorService != null) {
            // The monitor stays held while waiting, so other threads calling submitTask or
            // scheduleTask block for up to AWAIT_TIME. An interrupt ends the wait and counts as
            // not terminated.
            try {
                Log.d(LOG_TAG, "awaitTermination: " + mName + " await termination.");
                isTerminated =
                        mExecutorService.awaitTermination(AWAIT_TIME, TimeUnit.MILLISECONDS);
                if (!isTerminated) {
                    Log.w(LOG_TAG, "awaitTermination: " + mName + " termination time out.");
                }
            } catch (InterruptedException e) {
                Log.w(LOG_TAG, "awaitTermination: " + e.toString());
            }
        }
        return isTerminated;
    }

}
