/*
 * Mutable holder for the inputs of a daily forecast request. A location can be given by name, by
 * key, by a GPS string or by latitude and longitude, together with a temperature type and a list
 * of preferred location history items. Every field starts as null and each setter only overwrites
 * its one field, so an unset field cannot be told apart from one set to null. No method checks
 * that the location fields agree with each other.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service;

import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherLocationHistoryItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherTemperatureType;

import java.util.List;

/**
 * 外部天気サービスに対するリクエストクラスです。
 */
public class ExternalWeatherServiceRequest {

    private String mLocationName = null;

    private String mLocationKey = null;

    /**
     * The GPS form is kept as one string, apart from the numeric latitude and longitude fields,
     * and nothing here keeps the two forms in step.
     */
    private String mLocationGps = null;

    private WeatherTemperatureType mTemperatureType = null;

    /**
     * This is a boxed Double so that null can stand for no coordinate; unboxing an unset value
     * throws NullPointerException.
     */
    private Double mLatitude = null;

    private Double mLongitude = null;

    /**
     * The list reference is stored as given, so later changes to the caller's list show through
     * getPreferredLocationList.
     */
    private List<WeatherLocationHistoryItem> mPreferredLocationList = null;

    /**
     * 位置情報名称を返します。
     */
    public String getLocationName() {
        return mLocationName;
    }

    /**
     * 位置情報名称を設定します。
     */
    public void setLocationName(String locationName) {
        this.mLocationName = locationName;
    }

    /**
     * 位置情報キーを返します。
     */
    public String getLocationKey() {
        return mLocationKey;
    }

    /**
     * 位置情報キーを設定します。
     */
    public void setLocationKey(String locationKey) {
        this.mLocationKey = locationKey;
    }

    /**
     * GPS位置情報を返します。
     */
    public String getLocationGps() {
        return mLocationGps;
    }

    /**
     * GPS位置情報を設定します。
     */
    public void setLocationGps(String locationGps) {
        this.mLocationGps = locationGps;
    }

    /**
     * 温度表示タイプを返します。
     */
    public WeatherTemperatureType getTemperatureType() {
        return mTemperatureType;
    }

    /**
     * 温度表示タイプを設定します。
     */
    public void setTemperatureType(WeatherTemperatureType temperatureType) {
        this.mTemperatureType = temperatureType;
    }

    /**
     * 緯度を返します。
     */
    public Double getLatitude() {
        return mLatitude;
    }

    /**
     * 緯度を設定します。
     */
    public void setLatitude(Double latitude) {
        this.mLatitude = latitude;
    }

    /**
     * 経度を返します。
     */
    public Double getLongitude() {
        return mLongitude;
    }

    /**
     * 経度を設定します。
     */
    public void setLongitude(Double longitude) {
        this.mLongitude = longitude;
    }

    /**
     * 優先する位置情報のリストを返します。
     *
     * @return 位置情報のリスト
     */
    public List<WeatherLocationHistoryItem> getPreferredLocationList() {
        return mPreferredLocationList;
    }

    /**
     * 優先する位置情報のリストを設定します。
     *
     * @param preferredLocationList 位置情報のリスト
     */
    public void setPreferredLocationList(List<WeatherLocationHistoryItem> preferredLocationList) {
        this.mPreferredLocationList = preferredLocationList;
    }
}
