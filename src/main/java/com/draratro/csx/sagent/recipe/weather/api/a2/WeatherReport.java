/*
 * Bundles one location, a list of forecast items and the temperature unit into a single report.
 * All three references are final and have getters but no setters.
 */
package com.draratro.csx.sagent.recipe.weather.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.List;

public class WeatherReport implements Transportable {

    private final WeatherLocationItem mLocationItem;
    private final List<WeatherForecastItem> mForecastItemList;
    private final WeatherTemperatureType mTemperatureType;

    /**
     * Stores the arguments as given, without copying the list or checking for null. A caller that
     * changes the list afterwards changes what getForecastItemList returns.
     */
    public WeatherReport(final WeatherLocationItem _locationItem, final List<WeatherForecastItem> _forecastItemList,
            final WeatherTemperatureType _temperatureType) {
        this.mLocationItem = _locationItem;
        this.mForecastItemList = _forecastItemList;
        this.mTemperatureType = _temperatureType;
    }

    /**
     * @return the locationItem
     */
    public WeatherLocationItem getLocationItem() {
        return this.mLocationItem;
    }

    /**
     * @return the forecastItemList
     */
    public List<WeatherForecastItem> getForecastItemList() {
        return this.mForecastItemList;
    }

    /**
     * @return the temperatureType
     */
    public WeatherTemperatureType getTemperatureType() {
        return this.mTemperatureType;
    }

}
