/*
 * Mutable holder for one forecast entry: a Calendar, maximum and minimum temperatures, an icon
 * type and a forecast type. Every field starts null. The temperatures are boxed Integer so a
 * missing value can stay null, but unboxing a null from getMaxTemp or getMinTemp into int throws
 * NullPointerException.
 */
package com.draratro.csx.sagent.recipe.common.api.weather;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.Calendar;

public class ForecastItem implements Transportable {

    private Calendar mCalendar;

    private Integer mMaxTemp;

    private Integer mMinTemp;

    private ForecastIconType mForecastIconType;

    private ForecastType mForecastType;

    public Calendar getCalendar() {
        return mCalendar;
    }

    /**
     * Stores the caller's Calendar reference as given, so later changes to that object show up
     * here.
     */
    public void setCalendar(Calendar calendar) {
        mCalendar = calendar;
    }

    public Integer getMaxTemp() {
        return mMaxTemp;
    }

    public void setMaxTemp(Integer maxTemp) {
        mMaxTemp = maxTemp;
    }

    public Integer getMinTemp() {
        return mMinTemp;
    }

    public void setMinTemp(Integer minTemp) {
        mMinTemp = minTemp;
    }

    public ForecastIconType getForecastIconType() {
        return mForecastIconType;
    }

    public void setForecastIconType(ForecastIconType forecastIconType) {
        mForecastIconType = forecastIconType;
    }

    public ForecastType getForecastType() {
        return mForecastType;
    }

    public void setForecastType(ForecastType forecastType) {
        mForecastType = forecastType;
    }
}
