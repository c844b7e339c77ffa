/*
 * Stores clock data that is read back through ClockPresentation's overridden getters: an action
 * type, hour, minute, second and message strings, a start-app flag, two Calendar values, and timer
 * and alarm strings. Callers fill it through the setters and then read it, and no setter checks or
 * converts its input. The start-app flag is kept as the text YES or NO and is turned into a
 * boolean on read.
 */
package com.draratro.csx.sagent.recipe.clock.presentation.p1;

import com.draratro.csx.sagent.common.util.common.StringUtil;

import java.util.Calendar;

public final class ClockPresentationImplement extends ClockPresentation {

    // ドメインの型
    // The type of domain
    private String mActionType;

    // 表示メッセージ用
    // For message
    private String mHour;
    private String mMinute;
    private String mMessage;
    private String mStartApp;
    private String mSecond;
    // カレンダー用
    // For Calendar
    private Calendar mDateTimeCalendar;
    private Calendar mAlarmCalendar;
    // タイマー時間用
    // For Timer
    private String mDurationSecond;
    // タイマー時間用
    // For Timer
    private String mTimerIme;
    // アラーム時間用
    // For Alarm
    private String mAlarmTime;


    @Override
    public String getActionType() {
        return this.mActionType;
    }

    @Override
    public String getHour() {
        return this.mHour;
    }

    @Override
    public String getMinute() {
        return this.mMinute;
    }

    @Override
    public String getMessage() {
        return this.mMessage;
    }

    @Override
    public String getStartClockApp() {
        return this.mStartApp;
    }

    /**
     * setAlarmType, setDateTimeType and setTimerType all write the same mActionType field, so only
     * the last of them called takes effect.
     */
    public void setAlarmType(final String actionType) {
        this.mActionType = actionType;
    }

    public void setDateTimeType(final String actionType) {
        this.mActionType = actionType;
    }

    public void setTimerType(final String actionType) {
        this.mActionType = actionType;
    }

    public void setHour(final String hour) {
        this.mHour = hour;
    }

    public void setMinute(final String minute) {
        this.mMinute = minute;
    }

    public void setMessage(final String message) {
        this.mMessage = message;
    }

    public void setStartClockApp(final String startClockApp) {
        this.mStartApp = startClockApp;
    }

    /**
     * Stores the flag as text: true becomes "YES" and false becomes "NO".
     */
    public void setStartClockAppBoolean(final boolean flg) {
        if (flg) {
            this.setStartClockApp("YES");
        }
        else {
            this.setStartClockApp("NO");
        }
    }

    @Override
    public boolean getStartClockAppBoolean() {
        final String startApp = this.getStartClockApp();

        // True only when the stored text equals exactly "YES"; "NO", "yes" or any other string set
        // through setStartClockApp reads as false.
        return StringUtil.isNotEmpty(startApp) && startApp.equals("YES");
    }

    @Override
    public String getSecond() {
        return this.mSecond;
    }

    public void setSecond(final String second) {
        this.mSecond = second;
    }

    @Override
    public String getDurationSecond() {
        return this.mDurationSecond;
    }

    public void setDurationSecond(final String durationSecond) {
        this.mDurationSecond = durationSecond;
    }

    @Override
    public Calendar getDateTimeCalendar() {
        return this.mDateTimeCalendar;
    }

    /**
     * Keeps the caller's Calendar object itself, so later changes to that object show through
     * getDateTimeCalendar; setAlarmCalendar behaves the same way.
     */
    public void setDateTimeCalendar(final Calendar dateTimeCalendar) {
        this.mDateTimeCalendar = dateTimeCalendar;
    }

    @Override
    public Calendar getAlarmCalendar() {
        return this.mAlarmCalendar;
    }

    public void setAlarmCalendar(Calendar alarmCalendar) {
        this.mAlarmCalendar = alarmCalendar;
    }

    @Override
    public String getTimerTime() {
        return this.mTimerIme;
    }

    public void setTimerTime(final String timerIme) {
        this.mTimerIme = timerIme;
    }

    @Override
    public String getAlarmTime() {
        return this.mAlarmTime;
    }

    public void setAlarmTime(final String alarmTime) {
        this.mAlarmTime = alarmTime;
    }

}
