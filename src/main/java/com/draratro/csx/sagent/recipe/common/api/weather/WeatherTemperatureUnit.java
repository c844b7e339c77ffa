/*
 * Lists the two temperature units. getEnum returns the constant whose name matches exactly and
 * falls back to CELSIUS for null or any unmatched string, such as "celsius".
 */
package com.draratro.csx.sagent.recipe.common.api.weather;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum WeatherTemperatureUnit implements Transportable {

    CELSIUS,

    FAHRENHEIT;

    public static WeatherTemperatureUnit getEnum(String value) {
        WeatherTemperatureUnit enumValue = CELSIUS;
        for (WeatherTemperatureUnit wtu : WeatherTemperatureUnit.values()) {
            if (wtu.name().equals(value)) {
                enumValue = wtu;
                break;
            }
        }
        return enumValue;
    }
}
