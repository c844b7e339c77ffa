/*
 * Abstract read-only clock answer for this package, with the same getters as the other clock
 * presentations. It exposes Calendar values for the alarm and date-time, string fields, and a
 * boolean form of start-clock-app.
 */
package com.draratro.csx.sagent.recipe.clock.presentation.p4;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

import java.util.Calendar;

/**
 * Presentation of the clock recipe (p4); the final Implement class holds the values.
 */
public abstract class ClockPresentation extends BasePresentation {

    public abstract Calendar getAlarmCalendar();

    public abstract Calendar getDateTimeCalendar();

    public abstract String getActionType();

    public abstract String getAlarmTime();

    public abstract String getDurationSecond();

    public abstract String getHour();

    public abstract String getMessage();

    public abstract String getMinute();

    public abstract String getSecond();

    public abstract String getStartClockApp();

    public abstract String getTimerTime();

    /**
     * Boolean counterpart of getStartClockApp; the subclass decides how the two forms relate.
     */
    public abstract boolean getStartClockAppBoolean();
}
