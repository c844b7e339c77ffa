package com.draratro.csx.sagent.recipe.weather.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.Calendar;

/**
 * 天気概要情報を表すクラス.
 */
public class WeatherReportInfo implements Transportable {

    /**
     * 日時
     */
    private Calendar mCalendar;

    /**
     * 気温(最高)
     */
    private Integer mMaxTemperature;

    /**
     * 気温(最低)
     */
    private Integer mMinTemperature;

    /**
     * 気温単位
     */
    private WeatherTemperatureType mTemperatureType;

    /**
     * 天気アイコン分類
     */
    private WeatherIconType mWeatherIconType;

    /**
     * 天気予報分類
     */
    private WeatherForecastType mWeatherForecastType;

    /**
     * 日時を取得
     *
     * @return the calendar
     */
    public Calendar getCalendar() {
        return mCalendar;
    }

    /**
     * 日時を設定
     *
     * @param calendar
     *            the calendar to set
     */
    public void setCalendar(Calendar calendar) {
        // Keeps the caller's Calendar reference. Calendar is mutable, so later changes by the
        // caller show up here.
        mCalendar = calendar;
    }

    /**
     * 最高気温を取得
     *
     * @return maxTemperature 最高気温
     */
    public Integer getMaxTemperature() {
        // Returns null when no maximum was set. Unboxing the result to int then throws
        // NullPointerException.
        return mMaxTemperature;
    }

    /**
     * 最高気温を設定
     *
     * @param maxTemperature 最高気温
     */
    public void setMaxTemperature(Integer maxTemperature) {
        // The number carries no unit of its own and is read with the temperature type. Nothing
        // here converts it or checks it against the minimum.
        mMaxTemperature = maxTemperature;
    }

    /**
     * 最低気温を取得
     *
     * @return minTemperature 最低気温
     */
    public Integer getMinTemperature() {
        return mMinTemperature;
    }

    /**
     * 最低気温を設定
     *
     * @param minTemperature 最低気温
     */
    public void setMinTemperature(Integer minTemperature) {
        mMinTemperature = minTemperature;
    }

    /**
     * 気温単位を取得
     *
     * @return temperatureType 気温単位
     */
    public WeatherTemperatureType getTemperatureType() {
        // Null when unset. WeatherTemperatureType.getEnum falls back to CELSIUS, but this field
        // has no such default.
        return mTemperatureType;
    }

    /**
     * 気温単位を設定
     *
     * @param temperatureType 気温単位
     */
    public void setTemperatureType(WeatherTemperatureType temperatureType) {
        mTemperatureType = temperatureType;
    }

    /**
     * 天気アイコン分類を取得
     *
     * @return weatherIconType 天気アイコン分類
     */
    public WeatherIconType getWeatherIconType() {
        return mWeatherIconType;
    }

    /**
     * 天気アイコン分類を設定
     *
     * @param weatherIconType 天気アイコン分類
     */
    public void setWeatherIconType(WeatherIconType weatherIconType) {
        // The icon type and the forecast type are independent, so setting one leaves the other
        // unchanged.
        mWeatherIconType = weatherIconType;
    }

    public WeatherForecastType getWeatherForecastType() {
        return mWeatherForecastType;
    }

    public void setWeatherForecastType(WeatherForecastType weatherForecastType) {
        mWeatherForecastType = weatherForecastType;
    }
}
