/*
 * Two service choices. getEnum returns the constant with exactly the given name and otherwise
 * DEFAULT, so "accuweather" in lower case yields DEFAULT.
 */
package com.draratro.csx.sagent.recipe.weather.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * WeatherServiceType列挙型.
 */
public enum WeatherServiceType implements Transportable {

    DEFAULT,

    ACCUWEATHER;

    public static WeatherServiceType getEnum(final String name) {
        WeatherServiceType aw = DEFAULT;
        for (WeatherServiceType s : WeatherServiceType.values()) {
            if (s.name().equals(name)) {
                aw = s;
                break;
            }
        }
        return aw;
    }
}
