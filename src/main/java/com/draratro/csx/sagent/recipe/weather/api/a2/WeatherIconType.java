/*
 * Icon values, with WEATHER_NONE as the empty value. This set is coarser than
 * WeatherConditionType: for example, a single WEATHER_THUNDER stands against several thunderstorm
 * conditions there. getEnum maps a name string back to a constant.
 */
package com.draratro.csx.sagent.recipe.weather.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum WeatherIconType implements Transportable {

    WEATHER_NONE,

    WEATHER_SUNNY,
    WEATHER_SUN_HAZE,
    WEATHER_SUN_PARTLY_CLOUDY,
    WEATHER_SUN_MOSTLY_CLOUDY,
    WEATHER_CLOUDY,
    WEATHER_RAIN,
    WEATHER_SHOWERS,
    WEATHER_PARTLY_SUNNY_WITH_SHOWERS,
    WEATHER_MOSTLY_CLOUDY_WITH_SHOWERS,
    WEATHER_SNOW,
    WEATHER_SLEET,
    WEATHER_NIGHT,
    WEATHER_NIGHT_HAZE,
    WEATHER_NIGHT_PARTLY_CLOUDY,
    WEATHER_NIGHT_MOSTLY_CLOUDY,
    WEATHER_NIGHT_PARTLY_CLOUDY_WITH_SHOWERS,
    WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS,
    WEATHER_SUNNY_HOT,
    WEATHER_ICE,
    WEATHER_FOG,
    WEATHER_THUNDER,
    WEATHER_WINDY,

    ;

    /**
     * Matches name() exactly and case-sensitively. "WEATHER_FOG" gives WEATHER_FOG, while null,
     * "weather_fog" or any unknown name gives WEATHER_NONE.
     */
    public static WeatherIconType getEnum(final String _type) {
        WeatherIconType result = WEATHER_NONE;
        for (final WeatherIconType e : WeatherIconType.values()) {
            if (e.name().equals(_type)) {
                result = e;
                break;
            }
        }
        return result;
    }
}
