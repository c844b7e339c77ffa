package com.draratro.csx.sagent.recipe.weather.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * <code>WeatherForecastItem</code>
 *
 *         Forecast Item in Weather Report.
 */
public class WeatherForecastItem implements Transportable {

    /**
     * All fields are boxed and start null. A getter returns null until its setter has run, so
     * callers must check before unboxing.
     */
    private Long mDate;
    /**
     * Max and min are set independently. Nothing here checks that min does not exceed max.
     */
    private Integer mMaxTemperature;
    private Integer mMinTemperature;
    /**
     * The temperature type is held on each item and also on WeatherReport. Nothing here keeps the
     * two in step.
     */
    private WeatherTemperatureType mTemperatureType;
    /**
     * Icon and condition are set separately. Nothing here derives one from the other or checks
     * that they agree.
     */
    private WeatherIconType mWeatherIconType;
    private WeatherConditionType mWeatherConditionType;

    /**
     * @return the date
     */
    public Long getDate() {
        return this.mDate;
    }

    /**
     * @param _date
     *            the date to set
     */
    public void setDate(final Long _date) {
        this.mDate = _date;
    }

    /**
     * @return the maxTemperature
     */
    public Integer getMaxTemperature() {
        return this.mMaxTemperature;
    }

    /**
     * @param _maxTemperature
     *            the maxTemperature to set
     */
    public void setMaxTemperature(final Integer _maxTemperature) {
        this.mMaxTemperature = _maxTemperature;
    }

    /**
     * @return the minTemperature
     */
    public Integer getMinTemperature() {
        return this.mMinTemperature;
    }

    /**
     * @param _minTemperature
     *            the minTemperature to set
     */
    public void setMinTemperature(final Integer _minTemperature) {
        this.mMinTemperature = _minTemperature;
    }

    /**
     * @return the temperatureType
     */
    public WeatherTemperatureType getTemperatureType() {
        return this.mTemperatureType;
    }

    /**
     * @param _temperatureType
     *            the temperatureType to set
     */
    public void setTemperatureType(final WeatherTemperatureType _temperatureType) {
        this.mTemperatureType = _temperatureType;
    }

    /**
     * @return the weatherIconType
     */
    public WeatherIconType getWeatherIconType() {
        return this.mWeatherIconType;
    }

    /**
     * @param _weatherIconType
     *            the weatherIconType to set
     */
    public void setWeatherIconType(final WeatherIconType _weatherIconType) {
        this.mWeatherIconType = _weatherIconType;
    }

    /**
     * @return the WeatherConditionType
     */
    public WeatherConditionType getWeatherConditionType() {
        return this.mWeatherConditionType;
    }

    /**
     * @param _weatherConditionType
     *            the weatherConditionType to set
     */
    public void setWeatherConditionType(final WeatherConditionType _weatherConditionType) {
        this.mWeatherConditionType = _weatherConditionType;
    }
}
