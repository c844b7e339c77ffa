/*
 * Mutable holder for one forecast entry: a date, maximum and minimum temperatures, their unit, a
 * condition and an icon. Every field is a boxed or object type with no default, so each getter
 * returns null until its setter is called, and callers must check for null before unboxing.
 */
package com.draratro.csx.sagent.recipe.weather.api.a4;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class WeatherForecastItem implements Transportable {
    private Long mDate;
    /**
     * Maximum and minimum are set separately, and the class never checks that max is at least min.
     */
    private Integer mMaxTemperature;
    private Integer mMinTemperature;
    // enum CELSIUS, FAHRENHEIT
    private WeatherTemperatureType mTemperatureType;
    /**
     * Condition and icon are set independently; nothing here keeps them consistent with each
     * other.
     */
    private WeatherConditionType mWeatherConditionType;
    private WeatherIconType mWeatherIconType;

    public Long getDate() {
        return mDate;
    }

    public void setDate(Long date) {
        this.mDate = date;
    }

    public Integer getMaxTemperature() {
        return mMaxTemperature;
    }

    public void setMaxTemperature(Integer maxTemperature) {
        this.mMaxTemperature = maxTemperature;
    }

    public Integer getMinTemperature() {
        return mMinTemperature;
    }

    public void setMinTemperature(Integer minTemperature) {
        this.mMinTemperature = minTemperature;
    }

    public WeatherTemperatureType getTemperatureType() {
        return mTemperatureType;
    }

    public void setTemperatureType(WeatherTemperatureType temperatureType) {
        this.mTemperatureType = temperatureType;
    }

    public WeatherIconType getWeatherIconType() {
        return mWeatherIconType;
    }

    public void setWeatherIconType(WeatherIconType weatherIconType) {
        this.mWeatherIconType = weatherIconType;
    }

    public WeatherConditionType getWeatherConditionType() {
        return mWeatherConditionType;
    }

    public void setWeatherConditionType(WeatherConditionType weatherConditionType) {
        this.mWeatherConditionType = weatherConditionType;
    }
}
