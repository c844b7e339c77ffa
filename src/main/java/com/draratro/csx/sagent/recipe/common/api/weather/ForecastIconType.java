/*
 * Enumerates forecast icon kinds, with WEATHER_NONE as the fallback value. getEnum maps a name
 * string back to a constant without throwing.
 */
package com.draratro.csx.sagent.recipe.common.api.weather;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum ForecastIconType implements Transportable {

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
     * Scans the constants in declaration order and compares value with each exact, case-sensitive
     * name. An unknown name, a different case or null yields WEATHER_NONE rather than the
     * exception valueOf would throw. For example, "WEATHER_SUNNY" returns WEATHER_SUNNY, while
     * "weather_sunny" returns WEATHER_NONE.
     */
    public static ForecastIconType getEnum(String value) {
        ForecastIconType enumValue = ForecastIconType.WEATHER_NONE;
        for (ForecastIconType fit : ForecastIconType.values()) {
            if (fit.name().equals(value)) {
                enumValue = fit;
                break;
            }
        }
        return enumValue;
    }
}
