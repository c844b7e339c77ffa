/*
 * Declares the values that an alarm-event presentation exposes: the command type, the current
 * time, a list of schedule items, an event id, and a weather report with its temperature unit.
 * Three flags cover schedule denial and whether schedule and weather are enabled. Subclasses
 * supply the values and callers only read them, since no setters are declared here.
 */
package com.draratro.csx.sagent.recipe.alarmevent.presentation.p1;

import com.draratro.csx.sagent.recipe.common.api.schedule.ScheduleItemCommon;
import com.draratro.csx.sagent.recipe.common.api.weather.WeatherReportItem;
import com.draratro.csx.sagent.recipe.common.api.weather.WeatherTemperatureUnit;
import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

import java.util.Calendar;
import java.util.List;

/**
 * Presentation of the alarmevent recipe (p1); the final Implement class holds the values.
 */
public abstract class AlarmEventPresentation extends BasePresentation {

    public abstract AlarmEventPresentationCommandType getAlarmEventPresentationCommandType();

    public abstract Calendar getCurrentTimeCalendar();

    public abstract List<ScheduleItemCommon> getScheduleItemList();

    public abstract String getEventId();

    public abstract WeatherReportItem getWeatherReportItem();

    public abstract WeatherTemperatureUnit getWeatherTemperatureUnit();

    public abstract boolean isDenySchedule();

    public abstract boolean isEnabledSchedule();

    public abstract boolean isEnabledWeather();
}
