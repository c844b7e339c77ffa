/*
 * Weather icon categories, with WEATHER_NONE meaning no information. getEnum turns a name string
 * into a constant and falls back to WEATHER_NONE instead of throwing as valueOf would.
 */
package com.draratro.csx.sagent.recipe.weather.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * 天気アイコン列挙型.
 */
public enum WeatherIconType implements Transportable {

    /** 情報なし */
    WEATHER_NONE,

    WEATHER_SUNNY,

    WEATHER_SUNNY_AND_CLOUDY,

    WEATHER_SUNNY_AND_RAINY,

    WEATHER_SUNNY_AND_SNOW,

    WEATHER_SUNNY_TO_CLOUDY,

    WEATHER_SUNNY_TO_RAINY,

    WEATHER_SUNNY_TO_SNOW,

    WEATHER_CLOUDY,

    WEATHER_CLOUDY_AND_SUNNY,

    WEATHER_CLOUDY_AND_RAINY,

    WEATHER_CLOUDY_AND_SNOW,

    WEATHER_CLOUDY_TO_SUNNY,

    WEATHER_CLOUDY_TO_RAINY,

    WEATHER_CLOUDY_TO_SNOW,

    WEATHER_RAINY,

    WEATHER_RAINY_AND_SUNNY,

    WEATHER_RAINY_AND_CLOUDY,

    WEATHER_RAINY_AND_SNOW,

    WEATHER_RAINY_TO_SUNNY,

    WEATHER_RAINY_TO_CLOUDY,

    WEATHER_RAINY_TO_SNOW,

    WEATHER_HEAVY_RAIN,

    WEATHER_SNOW,

    WEATHER_SNOW_AND_SUNNY,

    WEATHER_SNOW_AND_CLOUDY,

    WEATHER_SNOW_AND_RAINY,

    WEATHER_SNOW_TO_SUNNY,

    WEATHER_SNOW_TO_CLOUDY,

    WEATHER_SNOW_TO_RAINY,

    WEATHER_HEAVY_SNOW,

    WEATHER_TORNADO,

    WEATHER_HURRICANE,

    WEATHER_THUNDERSTORM,

    WEATHER_BLOWING_SNOW,

    WEATHER_HAIL,

    WEATHER_SLEET,

    WEATHER_FOGGY,

    WEATHER_WINDY,

    WEATHER_COLD,

    WEATHER_HOT;

    /**
     * Factory method.
     * @param name 天気の enum name
     * @return 天気アイコン列挙型
     */
    public static WeatherIconType getEnum(final String name) {
        // Returned when no name matches, including for null. For example, "sunny" gives
        // WEATHER_NONE because equals is case-sensitive.
        WeatherIconType aw = WEATHER_NONE;
        // Scans values() in declaration order and stops at the first exact match. Enum names are
        // unique, so at most one constant can match.
        for (WeatherIconType s : WeatherIconType.values()) {
            if (s.name().equals(name)) {
                aw = s;
                break;
            }
        }
        return aw;
    }
}
