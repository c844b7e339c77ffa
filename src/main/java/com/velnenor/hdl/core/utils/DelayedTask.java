/*
 * Pairs a Runnable with a deadline fixed at construction on the System.nanoTime clock, and
 * implements Delayed so tasks can be ordered by deadline and queried for remaining time.
 */
package com.velnenor.hdl.core.utils;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

class DelayedTask implements Delayed {
    private final Runnable mRunnable;
    private final long mTime;

    /**
     * Creates a new instance.
     *
     * @param runnable The task that will be executed after delay
     * @param delayInMillis The delay in milliseconds
     * @throws IllegalArgumentException If {@code runnable} is {@code null}
     *                                  or {@code delayInMillis} is smaller than 0.
     */
    DelayedTask(Runnable runnable, long delayInMillis) throws IllegalArgumentException {
        if (runnable == null) {
            throw new IllegalArgumentException("Runnable may not be null");
        }
        if (delayInMillis < 0) {
            throw new IllegalArgumentException("time has to be a positive value");
        }

        mRunnable = runnable;
        // The deadline is absolute: a 250 ms delay taken at nanoTime 1,000,000 gives 251,000,000.
        mTime = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(delayInMillis);
    }

    Runnable getRunnable() {
        return mRunnable;
    }

    @Override
    public long getDelay(TimeUnit unit) {
        // Goes negative once the deadline passes, e.g. 5 ms late returns -5 in MILLISECONDS.
        long diff = mTime - System.nanoTime();
        return unit.convert(diff, TimeUnit.NANOSECONDS);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof DelayedTask)) {
            return false;
        }
        DelayedTask other = (DelayedTask) object;
        // Scheduling the same runnable twice at different deadlines yields unequal tasks.
        return other.mRunnable.equals(mRunnable) && other.mTime == mTime;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit deadline into 32 bits, using the same fields equals compares.
        int result = 31 * mRunnable.hashCode();
        long time = mTime;
        result += (int) (time ^ (time >>> 32));
        return result;
    }

    @Override
    public int compareTo(Delayed another) {
        if (equals(another)) {
            return 0;
        }

        // The argument must be a DelayedTask; equal deadlines compare as 0 even for different
        // runnables.
        DelayedTask other = (DelayedTask) another;
        if (mTime < other.mTime) {
            return -1;
        } else if (mTime > other.mTime) {
            return 1;
        }
        return 0;
    }
}
