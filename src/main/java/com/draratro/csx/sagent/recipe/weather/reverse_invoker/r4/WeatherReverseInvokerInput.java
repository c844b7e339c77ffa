/*
 * Request object for a reverse invocation: the command type is passed to the constructor, and the
 * service type, temperature type, location name, GPS text and location key are added through
 * setters. Each unset field is null, and setters overwrite any earlier value without checking it.
 */
package com.draratro.csx.sagent.recipe.weather.reverse_invoker.r4;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.weather.api.a4.WeatherServiceType;
import com.draratro.csx.sagent.recipe.weather.api.a4.WeatherTemperatureType;

public class WeatherReverseInvokerInput implements Transportable {
    private WeatherReverseInvokerCommand mCommandType;
    private WeatherServiceType mWeatherServiceType;
    /**
     * Name, GPS string and key are separate fields; the class does not require any one of them,
     * and setting one does not clear the others.
     */
    private String mLocationName;
    private String mLocationGps;
    private String mLocationKey;
    private WeatherTemperatureType mTemperatureType;

    /**
     * The command type is the only constructor argument and may itself be null; it can later be
     * replaced with setCommandType.
     */
    public WeatherReverseInvokerInput(final WeatherReverseInvokerCommand commandType) {
        mCommandType = commandType;
    }

    public WeatherReverseInvokerCommand getCommandType() {
        return mCommandType;
    }

    public void setCommandType(final WeatherReverseInvokerCommand commandType) {
        mCommandType = commandType;
    }

    public WeatherServiceType getWeatherServiceType() {
        return mWeatherServiceType;
    }

    public void setWeatherServiceType(final WeatherServiceType weatherServiceType) {
        mWeatherServiceType = weatherServiceType;
    }

    public WeatherTemperatureType getTemperatureType() {
        return mTemperatureType;
    }

    public void setTemperatureType(final WeatherTemperatureType temperatureType) {
        mTemperatureType = temperatureType;
    }

    public String getLocationName() {
        return mLocationName;
    }

    public void setLocationName(final String locationName) {
        mLocationName = locationName;
    }

    public String getLocationGps() {
        return mLocationGps;
    }

    public void setLocationGps(final String locationGps) {
        mLocationGps = locationGps;
    }

    public String getLocationKey() {
        return mLocationKey;
    }

    public void setLocationKey(final String locationKey) {
        mLocationKey = locationKey;
    }
}
