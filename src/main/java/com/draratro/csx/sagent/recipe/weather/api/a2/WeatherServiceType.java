/*
 * Weather data service choice, with DEFAULT as the fallback.
 */
package com.draratro.csx.sagent.recipe.weather.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum WeatherServiceType implements Transportable {

    DEFAULT,
    ACCUWEATHER,

    ;

    /**
     * Exact name match. Null or unknown input gives DEFAULT.
     */
    public static WeatherServiceType getEnum(final String _type) {
        WeatherServiceType result = DEFAULT;
        for (final WeatherServiceType e : WeatherServiceType.values()) {
            if (e.name().equals(_type)) {
                result = e;
                break;
            }
        }
        return result;
    }
}
