package com.velnenor.anytimetalk.core;

import android.os.SystemClock;

/**
 * Measures the time from a start time to completion, using elapsed real time.
 */
public class TimeMeasurer {
    /** The start time. */
    private long mStartTime;
    /** The complete time. */
    private long mCompleteTime;

    /**
     * Sets the start time to current.
     */
    public void setStartTimeToCurrent() {
        mStartTime = getSystemTime();
    }

    /**
     * Reset start time.
     */
    public void resetStartTime() {
        mStartTime = 0;
    }

    /**
     * Gets the complete time.
     * @return the complete time
     */
    public long getCompleteTime() {
        return mCompleteTime;
    }

    /**
     * Calculate complete time.
     */
    public void calcCompleteTime() {
        // A start time of 0 means not started or reset, so the previous complete time is kept
        // instead of measuring from boot.
        if (mStartTime > 0) {
            mCompleteTime = getSystemTime() - mStartTime;
        }
    }

    /**
     * Reset complete time.
     */
    public void resetCompleteTime() {
        mCompleteTime = 0;
    }

    /**
     * Gets the system time.
     * @return the system time
     */
    private long getSystemTime() {
        // Elapsed realtime includes deep sleep and ignores wall-clock changes, so differences stay
        // valid.
        return SystemClock.elapsedRealtime();
    }

    @Override
    public String toString() {
        return "TimeMeasurer{"
                + "StartTime=" + mStartTime
                + ", CompleteTime=" + mCompleteTime
                + "ms}";
    }
}
