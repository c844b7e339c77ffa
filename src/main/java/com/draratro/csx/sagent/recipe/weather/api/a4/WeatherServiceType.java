/*
 * Names the weather data source. DEFAULT is both a constant and the fallback from getEnum.
 */
package com.draratro.csx.sagent.recipe.weather.api.a4;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum WeatherServiceType implements Transportable{
	DEFAULT,
	ACCUWEATHER;//AccuWeather

    /**
     * Exact name match; "ACCUWEATHER" returns ACCUWEATHER, while "AccuWeather", null or any
     * unknown text returns DEFAULT.
     */
    public static WeatherServiceType getEnum(final String name) {
    	WeatherServiceType state = DEFAULT;
        for(WeatherServiceType value : values()) {
            if(value.name().equals(name)) {
                state = value;
                break;
            }
        }
        return state;
    }
}
