/*
 * Supplies shared plumbing for a named lock owned by a lock manager: at most one active scheduled
 * task, delegated to the subclass through doSchedule, and asynchronous listener notification.
 * Listeners live in a set guarded by its own monitor. The first addListener also creates a
 * single-thread daemon executor, and notifyEvent hands it one delivery job per listener, so
 * callbacks run one after another off the caller's thread. Closing shuts the executor down, after
 * which ensureOpen rejects notifyEvent and schedule.
 */
package com.draratro.csx.sagent.fw.cache.base;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.draratro.csx.sagent.fw.cache.Duration;
import com.draratro.csx.sagent.fw.cache.SAgentCacheManager;
import com.draratro.csx.sagent.fw.cache.SAgentDistributedLock;
import com.draratro.csx.sagent.fw.cache.event.EventListener;
import com.draratro.csx.sagent.fw.cache.integration.SAgentDistributedLockManager;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base implementation of {@link SAgentDistributedLock}.
 */
public abstract class SAgentDistributedLockBase extends CloseableBase implements SAgentDistributedLock {

    /**
     * logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(SAgentDistributedLockBase.class);

    /**
     * Created by the first addListener and kept even after every listener has been removed.
     */
    private ExecutorService mEventDispatcher;

    /**
     * A HashSet, so a listener added twice is notified once, and delivery order across listeners
     * is not fixed.
     */
    private final Set<EventListener<SAgentDistributedLock>> mListeners = new HashSet<EventListener<SAgentDistributedLock>>();

    private final String mLockName;

    private final SAgentDistributedLockManager mLockManager;

    private ScheduledTask mScheduledTask;

    protected SAgentDistributedLockBase(String name, SAgentDistributedLockManager lockManager) {
        mLockName = Preconditions.checkNotNull(name);
        mLockManager = Preconditions.checkNotNull(lockManager);
    }

    public final SAgentDistributedLockManager getLockManager() {
        return mLockManager;
    }

    @Override
    public UUID getLockManagerUUID() {
        return mLockManager.getUUID();
    }

    @Override
    public final String getLockName() {
        return mLockName;
    }

    @Override
    public final SAgentCacheManager getCacheManager() {
        return mLockManager.getManager();
    }

    @Override
    public final synchronized ScheduledTask schedule(Runnable task, long initialDelay, TimeUnit unit) {
        ensureOpen();
        // A cancelled task no longer counts, so scheduling again after cancel is allowed; a live
        // task makes this throw.
        if (hasScheduledTask()) {
            throw new IllegalStateException("Already scheduled:" + mScheduledTask);
        }
        mScheduledTask = doSchedule(task, initialDelay, unit);
        return mScheduledTask;
    }

    @Override
    public synchronized ScheduledTask getScheduledTask() {
        return mScheduledTask;
    }

    public final synchronized boolean hasScheduledTask() {
        return mScheduledTask != null && !mScheduledTask.isCanceled();
    }

    protected abstract ScheduledTask doSchedule(Runnable task, long initialDelay, TimeUnit unit);

    @Override
    public final void addListener(EventListener<SAgentDistributedLock> listener) {
        synchronized (mListeners) {
            mListeners.add(Preconditions.checkNotNull(listener));
            // Creating the executor under the listeners lock keeps two concurrent first calls from
            // making two executors.
            if (mEventDispatcher == null) {
                mEventDispatcher = createEventDispatcher();
            }
        }
    }

    @Override
    public final void removeListener(EventListener<SAgentDistributedLock> listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * Notify all registered listeners of an event on this lock.
     */
    protected final void notifyEvent() {
        ensureOpen();
        synchronized (mListeners) {
            // With no listeners the loop body never runs, so calling this before any addListener
            // does nothing instead of failing the null check.
            for (final EventListener<SAgentDistributedLock> listener : mListeners) {
                Preconditions.checkNotNull(mEventDispatcher, "addListener() with valid argument must be called at least once");
                // The set is read under its lock, but callbacks run later on the dispatcher
                // thread, so a listener removed after this point may still receive this event.
                mEventDispatcher.execute(new Runnable() {

                    @Override
                    public void run() {
                        listener.onEvent(SAgentDistributedLockBase.this);
                    }
                });
            }
        }
    }

    private ExecutorService createEventDispatcher() {
        // The outer builder wraps the subclass's factory, so threads keep their names. It also
        // makes them daemon threads, which do not keep the JVM alive, and logs any exception that
        // escapes a listener callback through the uncaught-exception handler.
        return Executors.newSingleThreadExecutor(new ThreadFactoryBuilder()
                        .setThreadFactory(Preconditions.checkNotNull(createThreadFactoryForEventDispatcher()))
                        .setDaemon(true)
                        .setUncaughtExceptionHandler(
                                                     new Thread.UncaughtExceptionHandler() {

                                                         @Override
                                                         public void uncaughtException(Thread t, Throwable e) {
                                                             LOGGER.warn("Uncaught exception thrown: thread={}, exception={}", t, e);
                                                         }
                                                     })
                        .build());
    }

    /**
     * Override this method if you need special treatment...
     * 
     * @return ThreadFactory for EventDispatcher
     */
    protected ThreadFactory createThreadFactoryForEventDispatcher() {
        // getSimpleName is empty for anonymous subclasses, which then use this class's name. A
        // subclass named FooLock gets threads named FooLock-0, FooLock-1 and so on.
        String prefix = StringUtils.defaultIfEmpty(getClass().getSimpleName(), SAgentDistributedLockBase.class.getSimpleName());
        return new ThreadFactoryBuilder().setNameFormat(prefix + "-%s").build();
    }

    @Override
    protected void doClose() {
        synchronized (mListeners) {
            if (mEventDispatcher != null) {
                // shutdown lets already queued notifications finish but accepts no new ones.
                mEventDispatcher.shutdown();
            }
        }
    }

    @Override
    public String toString() {
        // The text is built from all of this object's fields by reflection, including the listener
        // set and the scheduled task.
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Holds the task, its interval and a cancelled flag, and leaves the actual cancelling to
     * doCancel.
     */
    public static abstract class ScheduledTaskBase implements ScheduledTask {

        private final Runnable mTask;

        private final Duration mInterval;

        private boolean mCanceled;

        public ScheduledTaskBase(Runnable task, Duration interval) {
            mTask = Preconditions.checkNotNull(task);
            mInterval = Preconditions.checkNotNull(interval);
        }

        @Override
        public final Duration getInterval() {
            return mInterval;
        }

        @Override
        public final Runnable getTask() {
            return mTask;
        }

        @Override
        public final synchronized boolean cancel(boolean mayInterruptIfRunning) {
            if (!mCanceled) {
                // The flag takes doCancel's result, so a failed cancel can be retried; once one
                // succeeds, later calls return true without calling doCancel again.
                mCanceled = doCancel(mayInterruptIfRunning);
            }
            return mCanceled;
        }

        @Override
        public final synchronized boolean isCanceled() {
            return mCanceled;
        }

        protected abstract boolean doCancel(boolean mayInterruptIfRunning);
    }
}
