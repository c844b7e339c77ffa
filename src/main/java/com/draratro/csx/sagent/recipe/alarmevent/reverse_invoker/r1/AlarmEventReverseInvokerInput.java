/*
 * Carries the settings for an alarm-event reverse invocation. These are flags choosing weather and
 * schedule content plus a schedule-deny flag, a read window given as start and end milliseconds
 * with a read limit, and the weather location key and temperature unit. Every field is a plain
 * setter and getter pair with no validation.
 */
package com.draratro.csx.sagent.recipe.alarmevent.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.common.api.weather.WeatherTemperatureUnit;

public class AlarmEventReverseInvokerInput implements Transportable {

    private boolean mEnabledWeather;

    private boolean mEnabledSchedule;

    private boolean mDenySchedule;

    /**
     * Stored without any comparison to mReadEndMillis, so any ordering rule between the two is
     * left to the code that reads them.
     */
    private long mReadStartMillis;

    private long mReadEndMillis;

    /**
     * Defaults to 0 until set; this class gives that value no special meaning.
     */
    private int mReadLimit;

    /**
     * Null until set, as is mTemperatureUnit; callers reading either must handle that case.
     */
    private String mWeatherLocationKey;

    private WeatherTemperatureUnit mTemperatureUnit;


    public void setEnabledWeather(final boolean enabledWeather) {
        mEnabledWeather = enabledWeather;
    }

    public boolean isEnabledWeather() {
        return mEnabledWeather;
    }

    public void setEnabledSchedule(final boolean enabledSchedule) {
        mEnabledSchedule = enabledSchedule;
    }

    public boolean isEnabledSchedule() {
        return mEnabledSchedule;
    }

    public void setDenySchedule(final boolean denySchedule) {
        mDenySchedule = denySchedule;
    }

    public boolean isDenySchedule() {
        return mDenySchedule;
    }

    public long getReadStartMillis() {
        return mReadStartMillis;
    }

    public void setReadStartMillis(final long startMillis) {
        mReadStartMillis = startMillis;
    }

    public long getReadEndMillis() {
        return mReadEndMillis;
    }

    public void setReadEndMillis(final long endMillis) {
        mReadEndMillis = endMillis;
    }

    public int getReadLimit() {
        return mReadLimit;
    }

    public void setReadLimit(final int readLimit) {
        mReadLimit = readLimit;
    }

    public String getWeatherLocationKey() {
        return mWeatherLocationKey;
    }

    public void setWeatherLocationKey(final String locationKey) {
        mWeatherLocationKey = locationKey;
    }

    public WeatherTemperatureUnit getTemperatureUnit() {
        return mTemperatureUnit;
    }

    public void setTemperatureUnit(final WeatherTemperatureUnit temperatureUnit) {
        mTemperatureUnit = temperatureUnit;
    }

}
