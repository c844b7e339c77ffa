/*
 * Request object built before a reverse invocation: the constructor fixes the command type, and
 * the remaining fields (service type, start calendar, location text, GPS location text and
 * temperature type) are filled through setters. Fields left unset stay null, and every setter
 * overwrites without checks, so the command type can also be replaced after construction.
 */
package com.draratro.csx.sagent.recipe.weather.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.weather.api.a1.WeatherServiceType;
import com.draratro.csx.sagent.recipe.weather.api.a1.WeatherTemperatureType;

import java.util.Calendar;

public class WeatherReverseInvokerInput implements Transportable {
    private WeatherReverseInvokerCommand mCommandType;
    private WeatherServiceType mWeatherServiceType;
    /**
     * The Calendar is kept by reference; since Calendar is mutable, changing the passed instance
     * afterwards also changes what getStartCalendar returns.
     */
    private Calendar mStartCalendar;
    private String mLocation;
    private String mLocationGps;
    private WeatherTemperatureType mTemperatureType;

    /**
     * Only the command type is required here; a null argument is accepted and stored.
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

    public Calendar getStartCalendar() {
        return mStartCalendar;
    }

    public void setStartCalendar(final Calendar startCalendar) {
        mStartCalendar = startCalendar;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(final String location) {
        mLocation = location;
    }

    public String getLocationGps() {
        return mLocationGps;
    }

    public void setLocationGps(final String locationGps) {
        mLocationGps = locationGps;
    }

    public WeatherTemperatureType getTemperatureType() {
        return mTemperatureType;
    }

    public void setTemperatureType(final WeatherTemperatureType temperatureType) {
        mTemperatureType = temperatureType;
    }
}
