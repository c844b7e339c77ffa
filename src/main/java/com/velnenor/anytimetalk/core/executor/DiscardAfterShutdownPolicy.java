/*
 * Rejection handler that drops a task offered after the pool has shut down, logging it at debug
 * level. It throws RejectedExecutionException when a still-running pool refuses a task, such as
 * when its queue is full.
 */
package com.velnenor.anytimetalk.core.executor;

import com.velnenor.anytimetalk.core.LogCore;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class DiscardAfterShutdownPolicy implements RejectedExecutionHandler {
    private static final String LOG_TAG = DiscardAfterShutdownPolicy.class.getSimpleName();

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
        if (!e.isShutdown()) {
            throw new RejectedExecutionException("Task " + r + " rejected from " + e + " even though not shutdown");
        } else {
            LogCore.d(LOG_TAG, "Discard task " + r + " after shutdown");
        }
    }
}
