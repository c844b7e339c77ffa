/*
 * Runs submitted Runnables one at a time on a single dedicated thread, and holds a wake lock while
 * queued work is being processed. Callers add tasks through execute or executeDelayed. These put a
 * DelayedTask into a priority queue under a fair lock and signal a condition. The worker thread
 * sleeps on that condition while the queue is empty. It then acquires the wake lock and keeps
 * taking the queue head once that task is due. When the queue empties, the worker releases the
 * wake lock and tells an optional listener, and close empties the queue, ends the loop and
 * releases the wake lock.
 */
package com.velnenor.hdl.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;
import android.support.annotation.NonNull;

import java.util.Iterator;
import java.util.PriorityQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class WakefulExecutor implements Executor {
    /**
     * Upper bound on a delay in milliseconds; executeDelayed rejects any delay above 30000.
     */
    private static final long MAX_DELAY = TimeUnit.SECONDS.toMillis(30);
    private final Thread mThread;
    private final PowerManager.WakeLock mWakeLock;
    private final PriorityQueue<DelayedTask> mRunnableQueue;
    /**
     * A fair lock guards the queue. mCondition is signalled on every add, cancel and close so the
     * worker re-reads the queue.
     */
    private final ReentrantLock mReentrantLock = new ReentrantLock(true);
    private final Condition mCondition = mReentrantLock.newCondition();
    /**
     * Forwards failures from the worker thread to the process-wide default handler if one is set;
     * otherwise nothing more is done.
     */
    private final Thread.UncaughtExceptionHandler mExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
        }
    };
    /**
     * Set only by close while holding the lock; once true, new tasks are ignored and the worker
     * loop ends.
     */
    private boolean mExecutorStopped;
    private final WakeLockReleaseListener mWakeLockReleaseListener;

    @SuppressLint("all")
    WakefulExecutor(String name, PowerManager.WakeLock wakeLock, WakeLockReleaseListener wakeLockReleaseListener) {
        mWakeLockReleaseListener = wakeLockReleaseListener;
        mWakeLock = wakeLock;
        mRunnableQueue = new PriorityQueue<>();
        mThread = setupThread(name, new Runnable() {
            @Override
            public void run() {
                while (!mExecutorStopped) {
                    mReentrantLock.lock();
                    try {
                        // A single await is enough here: after any wake-up, the inner loop breaks
                        // at once if the queue is still empty, and the outer loop waits again.
                        if (mRunnableQueue.isEmpty()) {
                            mCondition.await();
                        }
                    } catch (InterruptedException e) {
                        // An interrupt from close lands here while the worker is idle and ends the
                        // thread without taking the wake lock.
                        return;
                    } finally {
                        mReentrantLock.unlock();
                    }
                    try {
                        // The wake lock is acquired once per burst of work, and the matching
                        // release in finally runs however the inner loop ends.
                        mWakeLock.acquire();
                        while (true) {
                            mReentrantLock.lock();
                            DelayedTask task;
                            try {
                                if (mRunnableQueue.isEmpty() || mThread.isInterrupted()) {
                                    break;
                                }
                                DelayedTask peek = mRunnableQueue.peek();
                                if (peek == null) {
                                    continue;
                                }
                                // Remaining wait for the head task in nanoseconds, as reported by
                                // DelayedTask; zero or less means it is due now.
                                long delay = peek.getDelay(TimeUnit.NANOSECONDS);
                                // Woken up before the delay elapsed: re-check the queue head
                                if (delay > 0 && mCondition.awaitNanos(delay) > 0) {
                                    continue;
                                }
                                // The task is taken while holding the lock but run after
                                // unlocking, so a long task does not block callers that add or
                                // cancel work.
                                task = mRunnableQueue.poll();
                            } finally {
                                mReentrantLock.unlock();
                            }
                            if (task == null) {
                                continue;
                            }
                            task.getRunnable().run();
                        }
                    } catch (InterruptedException e) {
                    } finally {
                        mWakeLock.release();
                        // The listener is skipped after close, so it only hears of releases that
                        // end a burst of work while the executor is live.
                        if (mWakeLockReleaseListener != null && !mExecutorStopped) {
                            mWakeLockReleaseListener.onWakeLockReleased();
                        }
                    }
                }
            }
        });
        mThread.start();
    }

    public WakefulExecutor(String name, PowerManager.WakeLock wakeLock) {
        this(name, wakeLock, null);
    }

    /**
     * Builds a partial wake lock from the application context, tagged with the executor's name,
     * and no release listener.
     */
    public static WakefulExecutor create(Context context, String name) {
        PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(
                Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, name);
        return new WakefulExecutor(name, wakeLock, null);
    }

    private void interruptThread(Thread thread) {
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }
    }

    private Thread setupThread(String name, Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setName(name);
        thread.setUncaughtExceptionHandler(mExceptionHandler);
        return thread;
    }

    @Override
    public void execute(@NonNull Runnable runnable) {
        executeDelayed(runnable, 0);
    }

    /**
     * delay is in milliseconds, from 0 up to MAX_DELAY inclusive. After close, calls return
     * silently without checking it.
     */
    public void executeDelayed(@NonNull Runnable runnable, int delay) {
        if (mExecutorStopped) {
            return;
        }
        if (delay > MAX_DELAY) {
            throw new IllegalArgumentException("Delay is too long");
        } else if (delay < 0) {
            throw new IllegalArgumentException("Delay has to be a positive value");
        }
        mReentrantLock.lock();
        try {
            mRunnableQueue.offer(new DelayedTask(runnable, delay));
            // Wakes the worker, whether it is idle or in a timed wait on the current head, so it
            // re-reads the queue head and picks up the new task if that now sorts first.
            mCondition.signal();
        } finally {
            mReentrantLock.unlock();
        }
    }

    /**
     * Removes every queued task whose Runnable equals the given one; a task already running is
     * unaffected. The signal ends any timed wait, so if the queue is now empty the worker drops
     * out of its burst and releases the wake lock.
     */
    public void cancelDelayedExecutions(Runnable runnable) {
        mReentrantLock.lock();
        try {
            Iterator<DelayedTask> iterator = mRunnableQueue.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getRunnable().equals(runnable)) {
                    iterator.remove();
                }
            }
            mCondition.signal();
        } finally {
            mReentrantLock.unlock();
        }
    }

    /**
     * Repeat calls return at once. Making the wake lock non-reference-counted before releasing
     * means this one release frees it however many times it was acquired.
     */
    public synchronized void close() {
        if (mExecutorStopped) {
            return;
        }
        mReentrantLock.lock();
        try {
            mRunnableQueue.clear();
            mExecutorStopped = true;
            mCondition.signal();
            // The interrupt ends the worker's await, so the loop stops even if the thread was
            // sleeping.
            interruptThread(mThread);
            if (mWakeLock.isHeld()) {
                mWakeLock.setReferenceCounted(false);
                mWakeLock.release();
            }
        } finally {
            mReentrantLock.unlock();
        }
    }

    /**
     * Lets callers tell whether code is running on this executor's own worker thread.
     */
    public boolean isExecutorThread(Thread thread) {
        return mThread.equals(thread);
    }

    interface WakeLockReleaseListener {
        void onWakeLockReleased();
    }
}
