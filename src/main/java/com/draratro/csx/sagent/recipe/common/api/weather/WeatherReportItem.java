/*
 * Groups one LocationItem with a list of ForecastItem entries for a weather report. Both fields
 * are null after the no-argument constructor. The list is stored and returned by reference, so a
 * caller that changes it also changes this report.
 */
package com.draratro.csx.sagent.recipe.common.api.weather;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.List;

public class WeatherReportItem implements Transportable {

    private LocationItem mLocationItem;

    private List<ForecastItem> mForecastItemList;

    public WeatherReportItem() {
        mLocationItem = null;
        mForecastItemList = null;
    }

    public WeatherReportItem(LocationItem locationItem, List<ForecastItem> forecastItemList) {
        mLocationItem = locationItem;
        mForecastItemList = forecastItemList;
    }

    public LocationItem getLocationItem() {
        return mLocationItem;
    }

    public void setLocationItem(LocationItem locationItem) {
        mLocationItem = locationItem;
    }

    public List<ForecastItem> getForecastItemList() {
        return mForecastItemList;
    }

    public void setForecastItemList(List<ForecastItem> forecastItemList) {
        mForecastItemList = forecastItemList;
    }
}
