/*
 * Temperature unit, parsed from a name string.
 */
package com.draratro.csx.sagent.recipe.weather.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum WeatherTemperatureType  implements Transportable {

    CELSIUS,
    FAHRENHEIT,

    ;

    /**
     * Exact name match. Null, "celsius" or any unknown string gives CELSIUS.
     */
    public static WeatherTemperatureType getEnum(String _type) {
        WeatherTemperatureType result = CELSIUS;
        for (WeatherTemperatureType e : WeatherTemperatureType.values()) {
            if (e.name().equals(_type)) {
                result = e;
                break;
            }
        }
        return result;
    }

}
