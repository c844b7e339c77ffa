/*
 * Maps numeric weather icon codes to the application's own ForecastType and ForecastIconType
 * values. Each constant stores its code together with one ForecastType and one ForecastIconType,
 * and getEnum finds a code by scanning all constants, returning NONE when no constant carries it.
 * The Icon numbers in DayInfo and NightInfo are such codes: pass one to getEnum, then ask the
 * result for getForecastType or getForecastIconType.
 */
package com.draratro.csx.sagent.recipe.common.weather.accuweather;

import com.draratro.csx.sagent.recipe.common.api.weather.ForecastIconType;
import com.draratro.csx.sagent.recipe.common.api.weather.ForecastType;

public enum AccuWeatherIconType {
    /**
     * Code 0 is NONE, and NONE is also the fallback for any unlisted code, so a NONE result from
     * getEnum can mean either case.
     */
    NONE(0, ForecastType.WEATHER_NONE, ForecastIconType.WEATHER_NONE),
    /**
     * The codes are not contiguous: 9, 10, 27 and 28 have no constant, so getEnum(9) returns NONE.
     * Several constants share one ForecastIconType; codes 2, 3 and 4 all give
     * WEATHER_SUNNY_AND_CLOUDY, while each keeps its own ForecastType.
     */
    DAY_SUNNY(1, ForecastType.WEATHER_DAY_SUNNY, ForecastIconType.WEATHER_SUNNY),
    DAY_MOSTLY_SUNNY(2, ForecastType.WEATHER_DAY_MOSTLY_SUNNY, ForecastIconType.WEATHER_SUNNY_AND_CLOUDY),
    DAY_PARTLY_SUNNY(3, ForecastType.WEATHER_DAY_PARTLY_SUNNY, ForecastIconType.WEATHER_SUNNY_AND_CLOUDY),
    DAY_INTERMITTENT_CLOUDS(4, ForecastType.WEATHER_DAY_INTERMITTENT_CLOUDS, ForecastIconType.WEATHER_SUNNY_AND_CLOUDY),
    DAY_HAZY_SUNSHINE(5, ForecastType.WEATHER_DAY_HAZY_SUNSHINE, ForecastIconType.WEATHER_CLOUDY_AND_SUNNY),
    DAY_MOSTLY_CLOUDY(6, ForecastType.WEATHER_DAY_MOSTLY_CLOUDY, ForecastIconType.WEATHER_CLOUDY_AND_SUNNY),
    DAY_CLOUDY(7, ForecastType.WEATHER_DAY_CLOUDY, ForecastIconType.WEATHER_CLOUDY),
    DAY_DREARY_OVERCAST(8, ForecastType.WEATHER_DAY_DREARY_OVERCAST, ForecastIconType.WEATHER_CLOUDY),
    DAY_FOG(11, ForecastType.WEATHER_DAY_FOG, ForecastIconType.WEATHER_FOGGY),
    DAY_SHOWERS(12, ForecastType.WEATHER_DAY_SHOWERS, ForecastIconType.WEATHER_RAINY),
    DAY_MOSTLY_CLOUDY_WITH_SHOWERS(13, ForecastType.WEATHER_DAY_MOSTLY_CLOUDY_WITH_SHOWERS, ForecastIconType.WEATHER_CLOUDY_AND_RAINY),
    DAY_PARTLY_SUNNY_WITH_SHOWERS(14, ForecastType.WEATHER_DAY_PARTLY_SUNNY_WITH_SHOWERS, ForecastIconType.WEATHER_CLOUDY_AND_RAINY),
    DAY_THUNDER_STORMS(15, ForecastType.WEATHER_DAY_THUNDER_STORMS, ForecastIconType.WEATHER_THUNDERSTORM),
    DAY_MOSTLY_CLOUDY_WITH_THUNDER_STORMS(16, ForecastType.WEATHER_DAY_MOSTLY_CLOUDY_WITH_THUNDER_STORMS, ForecastIconType.WEATHER_THUNDERSTORM),
    DAY_PARTLY_SUNNY_WITH_THUNDER_STORMS(17, ForecastType.WEATHER_DAY_PARTLY_SUNNY_WITH_THUNDER_STORMS, ForecastIconType.WEATHER_THUNDERSTORM),
    DAY_RAIN(18, ForecastType.WEATHER_DAY_RAIN, ForecastIconType.WEATHER_RAINY),
    DAY_FLURRIES(19, ForecastType.WEATHER_DAY_FLURRIES, ForecastIconType.WEATHER_SNOW),
    DAY_MOSTLY_CLOUDY_WITH_FLURRIES(20, ForecastType.WEATHER_DAY_MOSTLY_CLOUDY_WITH_FLURRIES, ForecastIconType.WEATHER_CLOUDY_AND_SNOW),
    DAY_PARTLY_SUNNY_WITH_FLURRIES(21, ForecastType.WEATHER_DAY_PARTLY_SUNNY_WITH_FLURRIES, ForecastIconType.WEATHER_CLOUDY_AND_SNOW),
    DAY_SNOW(22, ForecastType.WEATHER_DAY_SNOW, ForecastIconType.WEATHER_SNOW),
    DAY_MOSTLY_CLOUDY_WITH_SNOW(23, ForecastType.WEATHER_DAY_MOSTLY_CLOUDY_WITH_SNOW, ForecastIconType.WEATHER_SNOW_AND_CLOUDY),
    DAY_ICE(24, ForecastType.WEATHER_DAY_ICE, ForecastIconType.WEATHER_COLD),
    DAY_SLEET(25, ForecastType.WEATHER_DAY_SLEET, ForecastIconType.WEATHER_SLEET),
    DAY_FREEZING_RAIN(26, ForecastType.WEATHER_DAY_FREEZING_RAIN, ForecastIconType.WEATHER_RAINY),
    DAY_RAIN_AND_SNOW(29, ForecastType.WEATHER_DAY_RAIN_AND_SNOW, ForecastIconType.WEATHER_RAINY_AND_SNOW),
    DAY_HOT(30, ForecastType.WEATHER_DAY_HOT, ForecastIconType.WEATHER_HOT),
    DAY_COLD(31, ForecastType.WEATHER_DAY_COLD, ForecastIconType.WEATHER_COLD),
    DAY_WINDY(32, ForecastType.WEATHER_DAY_WINDY, ForecastIconType.WEATHER_WINDY),
    /**
     * Codes 33 to 44 are the night constants. Their icon types come from the same set as the day
     * constants, so code 33 gives WEATHER_SUNNY just as code 1 does, and the ForecastType, not the
     * icon type, tells them apart.
     */
    NIGHT_CLEAR(33, ForecastType.WEATHER_NIGHT_CLEAR, ForecastIconType.WEATHER_SUNNY),
    NIGHT_MOSTLY_CLEAR(34, ForecastType.WEATHER_NIGHT_MOSTLY_CLEAR, ForecastIconType.WEATHER_SUNNY_AND_CLOUDY),
    NIGHT_PARTLY_CLOUDY(35, ForecastType.WEATHER_NIGHT_PARTLY_CLOUDY, ForecastIconType.WEATHER_SUNNY_AND_CLOUDY),
    NIGHT_INTERMITTENT_CLOUDS(36, ForecastType.WEATHER_NIGHT_INTERMITTENT_CLOUDS, ForecastIconType.WEATHER_SUNNY_AND_CLOUDY),
    NIGHT_HAZY_MOONLIGHT(37, ForecastType.WEATHER_NIGHT_HAZY_MOONLIGHT, ForecastIconType.WEATHER_CLOUDY_AND_SUNNY),
    NIGHT_MOSTLY_CLOUDY(38, ForecastType.WEATHER_NIGHT_MOSTLY_CLOUDY, ForecastIconType.WEATHER_CLOUDY),
    NIGHT_PARTLY_CLOUDY_WITH_SHOWERS(39, ForecastType.WEATHER_NIGHT_PARTLY_CLOUDY_WITH_SHOWERS, ForecastIconType.WEATHER_CLOUDY_AND_RAINY),
    NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS(40, ForecastType.WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS, ForecastIconType.WEATHER_CLOUDY_AND_RAINY),
    NIGHT_PARTLY_CLOUDY_WITH_THUNDER_STORMS(41, ForecastType.WEATHER_NIGHT_PARTLY_CLOUDY_WITH_THUNDER_STORMS, ForecastIconType.WEATHER_THUNDERSTORM),
    NIGHT_MOSTLY_CLOUDY_WITH_THUNDER_STORMS(42, ForecastType.WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_THUNDER_STORMS, ForecastIconType.WEATHER_THUNDERSTORM),
    NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES(43, ForecastType.WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES, ForecastIconType.WEATHER_CLOUDY_AND_SNOW),
    NIGHT_MOSTLY_CLOUDY_WITH_SNOW(44, ForecastType.WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SNOW, ForecastIconType.WEATHER_CLOUDY_AND_SNOW);

    /**
     * This is the value getEnum compares against. If two constants had the same id, the one
     * declared first would always be returned.
     */
    private final int mId;
    private final ForecastType mForecastType;
    private final ForecastIconType mIconType;

    private AccuWeatherIconType(final int id, final ForecastType forecastType, final ForecastIconType iconType) {
        mId = id;
        mForecastType = forecastType;
        mIconType = iconType;
    }

    public int getId() {
        return mId;
    }

    public ForecastType getForecastType() {
        return mForecastType;
    }

    public ForecastIconType getForecastIconType() {
        return mIconType;
    }

    /**
     * Searches values() from start to end, and values() builds a fresh array on every call, so the
     * cost grows with the number of constants. For example, getEnum(15) stops at
     * DAY_THUNDER_STORMS, whose getForecastIconType is WEATHER_THUNDERSTORM, while getEnum(27)
     * finds no match and returns NONE. It never returns null.
     */
    public static AccuWeatherIconType getEnum(int typeId) {
        // Starting from NONE makes unknown and negative codes fall back to NONE instead of
        // producing null.
        AccuWeatherIconType ret = NONE;
        for (AccuWeatherIconType iconType : AccuWeatherIconType.values()) {
            if (iconType.getId() == typeId) {
                ret = iconType;
                // Breaking here keeps the first match in declaration order.
                break;
            }
        }
        return ret;
    }
}
