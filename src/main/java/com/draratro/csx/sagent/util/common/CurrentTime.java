/*
 * Wraps a millisecond timestamp that may be absent; the no-argument constructor builds the absent
 * form.
 */
package com.draratro.csx.sagent.util.common;

import com.google.common.base.Preconditions;

/**
 * This class returns current time. <br>
 * Should be checked <code>isValid()</code>before use <code>getCurrentTimeMillis()</code>.
 */
public class CurrentTime extends ServiceInfo
{

    /**
     * Sentinel for absence, so a timestamp of -1 passed to the other constructor also reads as
     * invalid.
     */
    private static final long INVALID_TIME = -1;

    private final long mCurrentTimeMillis;

    public CurrentTime(long currentTimeMillis)
    {
        mCurrentTimeMillis = currentTimeMillis;
    }

    public CurrentTime()
    {
        mCurrentTimeMillis = INVALID_TIME;
    }

    public long getCurrentTimeMillis()
    {
        // Throws IllegalStateException on an invalid instance instead of returning -1.
        Preconditions.checkState(isValid(), "check isValid() before use getCurrentTimeMillis()");

        return mCurrentTimeMillis;
    }

    public boolean isValid()
    {
        return INVALID_TIME != mCurrentTimeMillis;
    }

}
