package com.velnenor.hostapp.xer10.content;

import java.util.Calendar;

/**
 * Interface to an object able to provide time related objects.
 */
public interface TimeProvider {
    /**
     * Gets current time. May or may not use the system time as reference.
     *
     * @return the current time.
     */
    Calendar getCurrentTime();

    /**
     * Should return true if the 24h time format is preferred for this time provider when formatted clock time is
     * required.
     *
     * @return true if 24h format is preferred.
     */
    boolean is24HourFormatPrefered();
}
