/*
 * Static factories for single-thread, cached and scheduled thread pools. Each overload that lacks
 * a thread factory or a rejection handler fills it with a default and delegates to the overload
 * that takes both, which alone builds the executor. The name-based defaults use a
 * SingleThreadFactory, and the others use Executors.defaultThreadFactory. Every default handler is
 * a new DiscardAfterShutdownPolicy, so executors never share a handler instance.
 */
package com.velnenor.anytimetalk.core;

import android.support.annotation.NonNull;

import com.velnenor.anytimetalk.core.executor.DiscardAfterShutdownPolicy;
import com.velnenor.anytimetalk.core.executor.SecureScheduledThreadPoolExecutor;
import com.velnenor.anytimetalk.core.executor.SecureThreadPoolExecutor;
import com.velnenor.anytimetalk.core.executor.SingleThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorUtils {

    @NonNull
    public static ThreadPoolExecutor newSingleThreadExecutor(@NonNull String name) {
        // A caller that passes only a name gets a SingleThreadFactory built from that name and its
        // own new DiscardAfterShutdownPolicy.
        return newSingleThreadExecutor(new SingleThreadFactory(name), new DiscardAfterShutdownPolicy());
    }

    @NonNull
    public static ThreadPoolExecutor newSingleThreadExecutor(@NonNull ThreadFactory factory) {
        return newSingleThreadExecutor(factory, new DiscardAfterShutdownPolicy());
    }

    @NonNull
    public static ThreadPoolExecutor newSingleThreadExecutor(@NonNull String name, @NonNull RejectedExecutionHandler handler) {
        return newSingleThreadExecutor(new SingleThreadFactory(name), handler);
    }

    @NonNull
    public static ThreadPoolExecutor newSingleThreadExecutor(@NonNull ThreadFactory factory, @NonNull RejectedExecutionHandler handler) {
        // Core and maximum size 1 with an unbounded LinkedBlockingQueue means tasks queue up and
        // run one at a time in submission order. The queue never fills, so under standard
        // ThreadPoolExecutor rules the handler is reached only once the executor stops accepting
        // work, for example after shutdown. The zero keep-alive has no effect because the single
        // thread is a core thread.
        return new SecureThreadPoolExecutor(1, 1,
                                            0L, TimeUnit.MILLISECONDS,
                                            new LinkedBlockingQueue<Runnable>(),
                                            factory, handler);
    }

    @NonNull
    public static ScheduledThreadPoolExecutor newSingleThreadScheduledExecutor(@NonNull String name) {
        return newSingleThreadScheduledExecutor(new SingleThreadFactory(name), new DiscardAfterShutdownPolicy());
    }

    @NonNull
    public static ScheduledThreadPoolExecutor newSingleThreadScheduledExecutor(@NonNull ThreadFactory factory) {
        return newSingleThreadScheduledExecutor(factory, new DiscardAfterShutdownPolicy());
    }

    @NonNull
    public static ScheduledThreadPoolExecutor newSingleThreadScheduledExecutor(@NonNull String name, @NonNull RejectedExecutionHandler handler) {
        return newSingleThreadScheduledExecutor(new SingleThreadFactory(name), handler);
    }

    @NonNull
    public static ScheduledThreadPoolExecutor newSingleThreadScheduledExecutor(@NonNull ThreadFactory factory, @NonNull RejectedExecutionHandler handler) {
        // A single core thread, so delayed and periodic tasks run one at a time in order of their
        // due times, held in the scheduled executor's unbounded delay queue.
        return new SecureScheduledThreadPoolExecutor(1, factory, handler);
    }

    @NonNull
    public static ThreadPoolExecutor newCachedThreadPool() {
        // Executors.defaultThreadFactory names threads by pool and thread number, not by anything
        // the caller supplies.
        return newCachedThreadPool(Executors.defaultThreadFactory(), new DiscardAfterShutdownPolicy());
    }

    @NonNull
    public static ThreadPoolExecutor newCachedThreadPool(@NonNull ThreadFactory factory) {
        return newCachedThreadPool(factory, new DiscardAfterShutdownPolicy());
    }

    @NonNull
    public static ThreadPoolExecutor newCachedThreadPool(@NonNull RejectedExecutionHandler handler) {
        return newCachedThreadPool(Executors.defaultThreadFactory(), handler);
    }

    @NonNull
    public static ThreadPoolExecutor newCachedThreadPool(@NonNull ThreadFactory factory, @NonNull RejectedExecutionHandler handler) {
        // No core threads, an unbounded maximum and a SynchronousQueue that holds no tasks. Each
        // submitted task goes straight to an idle thread or starts a new one, so 50 tasks
        // submitted at once while all threads are busy yield 50 threads. Threads idle for 60
        // seconds end, leaving zero threads when the pool is quiet.
        return new SecureThreadPoolExecutor(0, Integer.MAX_VALUE,
                                            60L, TimeUnit.SECONDS,
                                            new SynchronousQueue<Runnable>(),
                                            factory, handler);
    }

    @NonNull
    public static ScheduledThreadPoolExecutor newScheduledThreadPool(int corePoolSize) {
        // corePoolSize is passed on unchanged, and it fixes the thread count, because a scheduled
        // executor does not grow past its core size for queued tasks.
        return newScheduledThreadPool(corePoolSize, Executors.defaultThreadFactory(), new DiscardAfterShutdownPolicy());
    }

    @NonNull
    public static ScheduledThreadPoolExecutor newScheduledThreadPool(int corePoolSize, @NonNull ThreadFactory factory) {
        return newScheduledThreadPool(corePoolSize, factory, new DiscardAfterShutdownPolicy());
    }

    @NonNull
    public static ScheduledThreadPoolExecutor newScheduledThreadPool(int corePoolSize, @NonNull RejectedExecutionHandler handler) {
        return newScheduledThreadPool(corePoolSize, Executors.defaultThreadFactory(), handler);
    }

    @NonNull
    public static ScheduledThreadPoolExecutor newScheduledThreadPool(int corePoolSize, @NonNull ThreadFactory factory, @NonNull RejectedExecutionHandler handler) {
        return new SecureScheduledThreadPoolExecutor(corePoolSize, factory, handler);
    }
}
