/*
 * Temperature unit. getEnum returns the constant whose name matches exactly and otherwise CELSIUS,
 * so null, "celsius" or any unknown text all give CELSIUS.
 */
package com.draratro.csx.sagent.recipe.weather.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum WeatherTemperatureType implements Transportable {
    /** セルシウス */
    CELSIUS,

    /** ファーレンハイト */
    FAHRENHEIT;

    public static WeatherTemperatureType getEnum(final String name) {
        WeatherTemperatureType type = CELSIUS;
        for (WeatherTemperatureType s : WeatherTemperatureType.values()) {
            if (s.name().equals(name)) {
                type = s;
                break;
            }
        }
        return type;
    }

}
