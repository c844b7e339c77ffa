/*
 * Temperature units, with a name lookup that never throws and defaults to CELSIUS.
 */
package com.draratro.csx.sagent.recipe.weather.api.a4;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum WeatherTemperatureType implements Transportable {
	
	CELSIUS,
	FAHRENHEIT;
	
    /**
     * Case-sensitive: "FAHRENHEIT" returns FAHRENHEIT, but "fahrenheit", null or unknown text
     * silently returns CELSIUS.
     */
    public static WeatherTemperatureType getEnum(final String name) {
    	WeatherTemperatureType state = CELSIUS;
        for(WeatherTemperatureType value : values()) {
            if(value.name().equals(name)) {
                state = value;
                break;
            }
        }
        return state;
    }
}
