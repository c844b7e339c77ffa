/*
 * Carries the outcome of a forecast call: a result code, a daily forecast list and a list of
 * location items. The result starts as FAILED, so a response whose result is never set reports
 * failure. getLocationItem and setLocationItem treat index 0 of the location list as its single
 * primary entry.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service;

import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherForecastItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherLocationItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 外部天気サービスからのレスポンスクラスです。
 */
public class ExternalWeatherServiceResponse {

    private ExternalWeatherServiceResult mResult = ExternalWeatherServiceResult.FAILED;

    private List<WeatherForecastItem> mDailyForecastList = null;

    private List<WeatherLocationItem> mLocationItemList = null;

    /**
     * 取得結果を返します。
     */
    public ExternalWeatherServiceResult getResult() {
        return mResult;
    }

    /**
     * 取得結果を設定します。
     */
    public void setResult(ExternalWeatherServiceResult result) {
        this.mResult = result;
    }

    /**
     * 位置情報リストを返します。
     */
    public List<WeatherLocationItem> getLocationItemList() {
        return mLocationItemList;
    }

    /**
     * 位置情報リストを設定します。
     */
    public void setLocationItemList(List<WeatherLocationItem> locationItemList) {
        this.mLocationItemList = locationItemList;
    }

    /**
     * 先頭の位置情報を返します。
     */
    public WeatherLocationItem getLocationItem() {
        // Returns the first entry when there is one. A null list and an empty list both give null,
        // so the two cases look the same to the caller.
        if (mLocationItemList != null && mLocationItemList.size() > 0) {
            return mLocationItemList.get(0);
        } else {
            return null;
        }
    }

    /**
     * 位置情報1件のみのリストを設定します。
     */
    public void setLocationItem(WeatherLocationItem locationItem) {
        if (locationItem != null) {
            // The item goes into a new resizable ArrayList, unlike the fixed-size list from
            // Arrays.asList. Any earlier list is replaced, not added to, and passing null clears
            // the list.
            mLocationItemList = new ArrayList<WeatherLocationItem>(Arrays.asList(locationItem));
        } else {
            mLocationItemList = null;
        }
    }

    /**
     * 日間天気情報リストを返します。
     */
    public List<WeatherForecastItem> getDailyForecastList() {
        return mDailyForecastList;
    }

    /**
     * 日間天気情報リストを設定します。
     */
    public void setDailyForecastList(List<WeatherForecastItem> dailyForecastList) {
        this.mDailyForecastList = dailyForecastList;
    }
}
