/*
 * Weather condition values: 28 daytime constants, 12 night constants, and WEATHER_NONE as the
 * empty value. getEnum turns a stored or received name string back into a constant. For a name it
 * does not know, it falls back to WEATHER_NONE, where Enum.valueOf would throw.
 */
package com.draratro.csx.sagent.recipe.weather.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum WeatherConditionType  implements Transportable {

    WEATHER_NONE,

    WEATHER_DAY_SUNNY,
    WEATHER_DAY_MOSTLY_SUNNY,
    WEATHER_DAY_PARTLY_SUNNY,
    WEATHER_DAY_INTERMITTENT_CLOUDS,
    WEATHER_DAY_HAZY_SUNSHINE,
    WEATHER_DAY_MOSTLY_CLOUDY,
    WEATHER_DAY_CLOUDY,
    WEATHER_DAY_DREARY_OVERCAST,
    WEATHER_DAY_FOG,
    WEATHER_DAY_SHOWERS,
    WEATHER_DAY_MOSTLY_CLOUDY_WITH_SHOWERS,
    WEATHER_DAY_PARTLY_SUNNY_WITH_SHOWERS,
    WEATHER_DAY_THUNDER_STORMS,
    WEATHER_DAY_MOSTLY_CLOUDY_WITH_THUNDER_STORMS,
    WEATHER_DAY_PARTLY_SUNNY_WITH_THUNDER_STORMS,
    WEATHER_DAY_RAIN,
    WEATHER_DAY_FLURRIES,
    WEATHER_DAY_MOSTLY_CLOUDY_WITH_FLURRIES,
    WEATHER_DAY_PARTLY_SUNNY_WITH_FLURRIES,
    WEATHER_DAY_SNOW,
    WEATHER_DAY_MOSTLY_CLOUDY_WITH_SNOW,
    WEATHER_DAY_ICE,
    WEATHER_DAY_SLEET,
    WEATHER_DAY_FREEZING_RAIN,
    WEATHER_DAY_RAIN_AND_SNOW,
    WEATHER_DAY_HOT,
    WEATHER_DAY_COLD,
    WEATHER_DAY_WINDY,

    WEATHER_NIGHT_CLEAR,
    WEATHER_NIGHT_MOSTLY_CLEAR,
    WEATHER_NIGHT_PARTLY_CLOUDY,
    WEATHER_NIGHT_INTERMITTENT_CLOUDS,
    WEATHER_NIGHT_HAZY_MOONLIGHT,
    WEATHER_NIGHT_MOSTLY_CLOUDY,
    WEATHER_NIGHT_PARTLY_CLOUDY_WITH_SHOWERS,
    WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS,
    WEATHER_NIGHT_PARTLY_CLOUDY_WITH_THUNDER_STORMS,
    WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_THUNDER_STORMS,
    WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES,
    WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SNOW,

    /**
     * The lone semicolon closes the constant list so the static method can follow. The trailing
     * comma before it lets new constants be added above without editing neighbouring lines.
     */
    ;

    /**
     * Scans values() in declaration order and compares each name() exactly and case-sensitively.
     * "WEATHER_DAY_FOG" gives WEATHER_DAY_FOG, while "weather_day_fog", an unknown name or null
     * gives WEATHER_NONE. Names are unique, so the break only saves work.
     */
    public static WeatherConditionType getEnum(String _type) {
        WeatherConditionType result = WEATHER_NONE;
        for (WeatherConditionType e : WeatherConditionType.values()) {
            if (e.name().equals(_type)) {
                result = e;
                break;
            }
        }
        return result;
    }

}
