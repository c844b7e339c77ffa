/*
 * Holds the result of an alarm-event reverse invocation: a weather report item and a list of
 * schedule items. Both are stored by reference and are null until set.
 */
package com.draratro.csx.sagent.recipe.alarmevent.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.common.api.schedule.ScheduleItemCommon;
import com.draratro.csx.sagent.recipe.common.api.weather.WeatherReportItem;

import java.util.List;

public class AlarmEventReverseInvokerOutput implements Transportable {
    private WeatherReportItem mWeatherItem;

    /**
     * Stays null rather than an empty list when setScheduleItems is never called.
     */
    private List<ScheduleItemCommon> mScheduleItems;

    public void setWeatherItem(final WeatherReportItem weatherItem) {
        mWeatherItem = weatherItem;
    }

    public WeatherReportItem getWeatherItem() {
        return mWeatherItem;
    }

    public List<ScheduleItemCommon> getScheduleItems() {
        return mScheduleItems;
    }

    public void setScheduleItems(final List<ScheduleItemCommon> scheduleItems) {
        mScheduleItems = scheduleItems;
    }

}
