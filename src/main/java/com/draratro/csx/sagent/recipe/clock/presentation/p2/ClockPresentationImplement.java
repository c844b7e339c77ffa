package com.draratro.csx.sagent.recipe.clock.presentation.p2;

import com.draratro.csx.sagent.common.util.common.StringUtil;

import java.util.Calendar;

/**
 * Implement for P2 ClockPresentation.
 */
public final class ClockPresentationImplement extends ClockPresentation {
    /**
     * One field holds the action type for all three kinds. setAlarmType, setDateTimeType and
     * setTimerType all write it, so the last call wins.
     */
    private String mActionType;

    /**
     * Hour, minute, second and duration are kept as text exactly as given. Nothing in this class
     * parses or range-checks them.
     */
    private String mHour;

    private String mMinute;

    private String mMessage;

    private String mStartApp;

    private String mSecond;

    private String mDurationSecond;

    /**
     * The Calendar setters store the caller's object itself, so later changes to that Calendar
     * show through the getters.
     */
    private Calendar mDateTimeCalendar;

    private Calendar mAlarmCalendar;

    /**
     * mTimerIme is the field behind getTimerTime and setTimerTime.
     */
    private String mTimerIme;

    private String mAlarmTime;

    @Override
    public String getActionType() {
        return mActionType;
    }

    @Override
    public String getHour() {
        return mHour;
    }

    @Override
    public String getMinute() {
        return mMinute;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    @Override
    public String getStartClockApp() {
        return mStartApp;
    }

    /**
     * Sets value for action type alarm.
     *
     * @param actionType the value to store.
     */
    public void setAlarmType(final String actionType) {
        this.mActionType = actionType;
    }

    /**
     * Sets value for action type.
     * 
     * @param actionType the value to store.
     */
    public void setDateTimeType(final String actionType) {
        this.mActionType = actionType;
    }

    /**
     * Sets value for action type.
     * 
     * @param actionType the value to store.
     */
    public void setTimerType(final String actionType) {
        this.mActionType = actionType;
    }

    /**
     * Sets value for hour.
     *
     * @param hour the value to store.
     */
    public void setHour(final String hour) {
        this.mHour = hour;
    }

    /**
     * Sets value for minute.
     *
     * @param minute the value to store.
     */
    public void setMinute(final String minute) {
        this.mMinute = minute;
    }

    /**
     * Sets value for message.
     *
     * @param message the value to store.
     */
    public void setMessage(final String message) {
        this.mMessage = message;
    }

    /**
     * Sets value for startClockApp.
     *
     * @param startApp the value to store.
     */
    public void setStartClockApp(final String startApp) {
        this.mStartApp = startApp;
    }

    /**
     * The flag is stored as the text "YES" or "NO" so that getStartClockAppBoolean can read it
     * back.
     */
    public void setStartClockAppBoolean(final boolean starApp) {
        if (starApp) {
            setStartClockApp("YES");
        } else {
            setStartClockApp("NO");
        }

    }

    @Override
    public boolean getStartClockAppBoolean() {
        String startApp = getStartClockApp();
        // Only the exact, case-sensitive text "YES" gives true. Anything that isNotEmpty rejects,
        // "NO", "yes" or any other string gives false.
        return StringUtil.isNotEmpty(startApp) && startApp.equals("YES");
    }

    @Override
    public String getSecond() {
        return mSecond;
    }

    /**
     * Sets value for second.
     *
     * @param second the value to store.
     */
    public void setSecond(final String second) {
        this.mSecond = second;
    }

    @Override
    public String getDurationSecond() {
        return mDurationSecond;
    }

    /**
     * Sets value for durationSecond.
     *
     * @param durationSecond the value to store.
     */
    public void setDurationSecond(final String durationSecond) {
        this.mDurationSecond = durationSecond;
    }

    @Override
    public Calendar getDateTimeCalendar() {
        return mDateTimeCalendar;
    }

    /**
     * Sets value for calendar.
     *
     * @param dateTimeCalendar the value to store.
     */
    public void setDateTimeCalendar(final Calendar dateTimeCalendar) {
        this.mDateTimeCalendar = dateTimeCalendar;
    }

    @Override
    public Calendar getAlarmCalendar() {
        return mAlarmCalendar;
    }

    /**
     * Sets value for calendar.
     *
     * @param alarmCalendar the value to store.
     */
    public void setAlarmCalendar(final Calendar alarmCalendar) {
        this.mAlarmCalendar = alarmCalendar;
    }

    @Override
    public String getTimerTime() {
        return mTimerIme;
    }

    /**
     * Sets value for timerTime.
     *
     * @param timerIme the value to store.
     */
    public void setTimerTime(final String timerIme) {
        this.mTimerIme = timerIme;
    }

    @Override
    public String getAlarmTime() {
        return mAlarmTime;
    }

    /**
     * Sets value for alarmTime.
     *
     * @param alarmTime the value to store.
     */
    public void setAlarmTime(final String alarmTime) {
        this.mAlarmTime = alarmTime;
    }
}
