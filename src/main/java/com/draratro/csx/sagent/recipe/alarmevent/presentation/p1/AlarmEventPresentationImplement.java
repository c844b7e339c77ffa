/*
 * Implements AlarmEventPresentation's getters by returning whatever the matching setter last
 * stored. Setters keep the given references without checks. Each getter hands back that same
 * reference. Object fields stay null and flags stay false until their setter is called, so a
 * reader gets only what the caller filled in.
 */
package com.draratro.csx.sagent.recipe.alarmevent.presentation.p1;

import com.draratro.csx.sagent.recipe.common.api.schedule.ScheduleItemCommon;
import com.draratro.csx.sagent.recipe.common.api.weather.WeatherReportItem;
import com.draratro.csx.sagent.recipe.common.api.weather.WeatherTemperatureUnit;

import java.util.Calendar;
import java.util.List;

public final class AlarmEventPresentationImplement extends AlarmEventPresentation {

    private AlarmEventPresentationCommandType mAlarmEventPresentationCommandType;

    private String mEventId;

    /**
     * The Calendar is mutable and shared by reference, so changes the caller makes after setting
     * it show through getCurrentTimeCalendar.
     */
    private Calendar mCurrentTimeCalendar = null;

    private boolean mEnabledWeather;

    private boolean mEnabledSchedule;

    /**
     * Set independently of mEnabledSchedule; nothing in this class reconciles the two flags.
     */
    private boolean mDenySchedule;

    /**
     * 予定読み上げを行う際のスケジュールアイテムのリスト。
     */
    private List<ScheduleItemCommon> mScheduleItemList = null;

    /**
     * Stays null unless setWeatherReportItem is called, whatever mEnabledWeather holds.
     */
    private WeatherReportItem mWeatherReportItem = null;

    private WeatherTemperatureUnit mWeatherTemperatureUnit = null;

    public void setAlarmEventPresentationCommandType(final AlarmEventPresentationCommandType alarmEventPresentationCommandType) {
        mAlarmEventPresentationCommandType = alarmEventPresentationCommandType;
    }

    @Override
    public AlarmEventPresentationCommandType getAlarmEventPresentationCommandType() {
        return mAlarmEventPresentationCommandType;
    }

    public void setEventId(final String eventId) {
        mEventId = eventId;
    }

    @Override
    public String getEventId() {
        return mEventId;
    }

    public void setCurrentTimeCalendar(final Calendar currentTimeCalendar) {
        mCurrentTimeCalendar = currentTimeCalendar;
    }

    @Override
    public Calendar getCurrentTimeCalendar() {
        return mCurrentTimeCalendar;
    }

    public void setEnabledWeather(final boolean enabledWeather) {
        mEnabledWeather = enabledWeather;
    }

    @Override
    public boolean isEnabledWeather() {
        return mEnabledWeather;
    }

    public void setEnabledSchedule(final boolean enabledSchedule) {
        mEnabledSchedule = enabledSchedule;
    }

    @Override
    public boolean isEnabledSchedule() {
        return mEnabledSchedule;
    }

    public void setDenySchedule(final boolean denySchedule) {
        mDenySchedule = denySchedule;
    }

    @Override
    public boolean isDenySchedule() {
        return mDenySchedule;
    }

    public void setScheduleItemList(final List<ScheduleItemCommon> scheduleItemList) {
        // Stored by reference, so later additions or removals by the caller are visible through
        // getScheduleItemList.
        mScheduleItemList = scheduleItemList;
    }

    @Override
    public List<ScheduleItemCommon> getScheduleItemList() {
        return mScheduleItemList;
    }

    public void setWeatherReportItem(final WeatherReportItem weatherItem) {
        mWeatherReportItem = weatherItem;
    }

    @Override
    public WeatherReportItem getWeatherReportItem() {
        return mWeatherReportItem;
    }

    public void setWeatherTemperatureUnit(final WeatherTemperatureUnit unit) {
        mWeatherTemperatureUnit = unit;
    }

    @Override
    public WeatherTemperatureUnit getWeatherTemperatureUnit() {
        return mWeatherTemperatureUnit;
    }
}
