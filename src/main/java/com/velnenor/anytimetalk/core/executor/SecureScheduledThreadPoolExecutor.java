/*
 * Scheduled thread pool that logs a warning when a finished task failed, using the extraction
 * helper in SecureThreadPoolExecutor. Its constructors only pass their arguments to the standard
 * scheduled pool.
 */
package com.velnenor.anytimetalk.core.executor;

import com.velnenor.anytimetalk.core.LogCore;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

public class SecureScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor {
    private static final String LOG_TAG = SecureScheduledThreadPoolExecutor.class.getSimpleName();

    public SecureScheduledThreadPoolExecutor(int corePoolSize) {
        super(corePoolSize);
    }

    public SecureScheduledThreadPoolExecutor(int corePoolSize, ThreadFactory threadFactory) {
        super(corePoolSize, threadFactory);
    }

    public SecureScheduledThreadPoolExecutor(int corePoolSize, RejectedExecutionHandler handler) {
        super(corePoolSize, handler);
    }

    public SecureScheduledThreadPoolExecutor(int corePoolSize, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, threadFactory, handler);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // The scheduled pool wraps each task in a future, so t is usually null and the helper must
        // read the outcome from that future. A periodic task that is still repeating is not done,
        // so only a run that ended the task is inspected.
        Throwable exception = SecureThreadPoolExecutor.extractThrowableAfterExecute(r, t);
        if (exception != null) {
            LogCore.w(LOG_TAG, "The exception is thrown on task", exception);
        }
    }
}
