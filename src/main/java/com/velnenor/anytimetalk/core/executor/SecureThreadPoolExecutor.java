/*
 * Thread pool that logs a warning for each task ending in failure, since a submitted task
 * otherwise keeps its exception inside its future. afterExecute asks extractThrowableAfterExecute
 * for the failure after each task; the helper is package-visible so the scheduled variant here
 * shares it.
 */
package com.velnenor.anytimetalk.core.executor;

import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.core.LogCore;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SecureThreadPoolExecutor extends ThreadPoolExecutor {
    private static final String LOG_TAG = SecureThreadPoolExecutor.class.getSimpleName();

    public SecureThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    public SecureThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    public SecureThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
    }

    public SecureThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);

        Throwable exception = extractThrowableAfterExecute(r, t);
        if (exception != null) {
            LogCore.w(LOG_TAG, "The exception is thrown on task", exception);
        }
    }

    /**
     * Returns the failure of a finished task, or null if it succeeded, was cancelled or the wait
     * was interrupted. A plain Runnable given to execute() that threw arrives as t and is returned
     * unchanged.
     */
    @Nullable
    static Throwable extractThrowableAfterExecute(Runnable r, Throwable t) {
        // submit() wraps work in a future that catches the exception, so t is null and the failure
        // must be read from the future.
        if (t == null && r instanceof Future) {
            try {
                Future future = (Future)r;
                // get() runs only on a completed, uncancelled task, so it returns at once instead
                // of blocking the worker. A task that threw IllegalStateException makes get()
                // throw ExecutionException with that cause, which is unwrapped below.
                if (future.isDone() && !future.isCancelled()) {
                    future.get();
                }
            } catch (CancellationException e) {
                t = e;
            } catch (ExecutionException e) {
                t = e.getCause();

            } catch (InterruptedException e) {
                // restore the interrupt flag
                Thread.currentThread().interrupt();
            }
        }
        return t;
    }
}
