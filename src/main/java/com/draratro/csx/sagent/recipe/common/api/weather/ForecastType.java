/*
 * Enumerates detailed forecast conditions: daytime WEATHER_DAY_ constants, night-time
 * WEATHER_NIGHT_ constants and WEATHER_NONE. getEnum converts names back to constants. This
 * WEATHER_NONE is a distinct constant from the one in ForecastIconType, even though both have the
 * same name, so values of the two enums never compare equal.
 */
package com.draratro.csx.sagent.recipe.common.api.weather;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum ForecastType implements Transportable {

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

    WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SNOW;

    /**
     * Matches value against each constant's name exactly and case-sensitively, stopping at the
     * first match. Null, empty or unknown input returns WEATHER_NONE. For example,
     * "WEATHER_NIGHT_CLEAR" yields WEATHER_NIGHT_CLEAR, while "WEATHER_DAY_CLEAR" is not a
     * constant name and yields WEATHER_NONE.
     */
    public static ForecastType getEnum(String value) {
        ForecastType enumValue = ForecastType.WEATHER_NONE;
        for (ForecastType fit : ForecastType.values()) {
            if (fit.name().equals(value)) {
                enumValue = fit;
                break;
            }
        }
        return enumValue;
    }
}
