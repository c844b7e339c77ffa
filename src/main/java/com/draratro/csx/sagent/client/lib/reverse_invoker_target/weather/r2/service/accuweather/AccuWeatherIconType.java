/*
 * Translates AccuWeather numeric icon ids into the app's weather condition type and weather icon
 * type. Each constant pairs one id with one of each. The condition types keep every distinction
 * between ids, while several ids share one icon type, so an icon type alone cannot tell which id
 * it came from. getEnum scans the constants and returns the one whose id matches, or NONE when
 * none does.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.accuweather;

import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherConditionType;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherIconType;

/**
 * AccuWeatherのアイコン定義クラスです。
 */
public enum AccuWeatherIconType {
    /**
     * Id 0 is a real constant and also the fallback that getEnum returns for any unlisted id. A
     * result of NONE therefore does not show whether the id was 0 or unknown.
     */
    NONE(0, WeatherConditionType.WEATHER_NONE, WeatherIconType.WEATHER_NONE),

    /**
     * Ids 1 to 32 are the day constants, each with a DAY_ prefix and a WEATHER_DAY_ condition
     * type.
     */
    DAY_SUNNY(1, WeatherConditionType.WEATHER_DAY_SUNNY, WeatherIconType.WEATHER_SUNNY),

    DAY_MOSTLY_SUNNY(2, WeatherConditionType.WEATHER_DAY_MOSTLY_SUNNY, WeatherIconType.WEATHER_SUN_PARTLY_CLOUDY),

    DAY_PARTLY_SUNNY(3, WeatherConditionType.WEATHER_DAY_PARTLY_SUNNY, WeatherIconType.WEATHER_SUN_MOSTLY_CLOUDY),

    DAY_INTERMITTENT_CLOUDS(4, WeatherConditionType.WEATHER_DAY_INTERMITTENT_CLOUDS,
            WeatherIconType.WEATHER_SUN_PARTLY_CLOUDY),

    DAY_HAZY_SUNSHINE(5, WeatherConditionType.WEATHER_DAY_HAZY_SUNSHINE, WeatherIconType.WEATHER_SUN_HAZE),

    DAY_MOSTLY_CLOUDY(6, WeatherConditionType.WEATHER_DAY_MOSTLY_CLOUDY, WeatherIconType.WEATHER_SUN_MOSTLY_CLOUDY),

    DAY_CLOUDY(7, WeatherConditionType.WEATHER_DAY_CLOUDY, WeatherIconType.WEATHER_CLOUDY),

    /**
     * Ids 7 and 8 both use WEATHER_CLOUDY as their icon while keeping separate condition types.
     */
    DAY_DREARY_OVERCAST(8, WeatherConditionType.WEATHER_DAY_DREARY_OVERCAST, WeatherIconType.WEATHER_CLOUDY),

    /**
     * Ids 9 and 10 have no constant, so getEnum(9) and getEnum(10) return NONE; the ids resume at
     * 11.
     */
    DAY_FOG(11, WeatherConditionType.WEATHER_DAY_FOG, WeatherIconType.WEATHER_FOG),

    DAY_SHOWERS(12, WeatherConditionType.WEATHER_DAY_SHOWERS, WeatherIconType.WEATHER_SHOWERS),

    DAY_MOSTLY_CLOUDY_WITH_SHOWERS(13, WeatherConditionType.WEATHER_DAY_MOSTLY_CLOUDY_WITH_SHOWERS,
            WeatherIconType.WEATHER_MOSTLY_CLOUDY_WITH_SHOWERS),

    DAY_PARTLY_SUNNY_WITH_SHOWERS(14, WeatherConditionType.WEATHER_DAY_PARTLY_SUNNY_WITH_SHOWERS,
            WeatherIconType.WEATHER_PARTLY_SUNNY_WITH_SHOWERS),

    /**
     * Thunderstorm ids 15, 16 and 17, like night ids 41 and 42, all share WEATHER_THUNDER as their
     * icon.
     */
    DAY_THUNDER_STORMS(15, WeatherConditionType.WEATHER_DAY_THUNDER_STORMS, WeatherIconType.WEATHER_THUNDER),

    DAY_MOSTLY_CLOUDY_WITH_THUNDER_STORMS(16, WeatherConditionType.WEATHER_DAY_MOSTLY_CLOUDY_WITH_THUNDER_STORMS,
            WeatherIconType.WEATHER_THUNDER),

    DAY_PARTLY_SUNNY_WITH_THUNDER_STORMS(17, WeatherConditionType.WEATHER_DAY_PARTLY_SUNNY_WITH_THUNDER_STORMS,
            WeatherIconType.WEATHER_THUNDER),

    DAY_RAIN(18, WeatherConditionType.WEATHER_DAY_RAIN, WeatherIconType.WEATHER_RAIN),

    DAY_FLURRIES(19, WeatherConditionType.WEATHER_DAY_FLURRIES, WeatherIconType.WEATHER_SLEET),

    DAY_MOSTLY_CLOUDY_WITH_FLURRIES(20, WeatherConditionType.WEATHER_DAY_MOSTLY_CLOUDY_WITH_FLURRIES,
            WeatherIconType.WEATHER_SLEET),

    DAY_PARTLY_SUNNY_WITH_FLURRIES(21, WeatherConditionType.WEATHER_DAY_PARTLY_SUNNY_WITH_FLURRIES,
            WeatherIconType.WEATHER_SUN_PARTLY_CLOUDY),

    DAY_SNOW(22, WeatherConditionType.WEATHER_DAY_SNOW, WeatherIconType.WEATHER_SNOW),

    DAY_MOSTLY_CLOUDY_WITH_SNOW(23, WeatherConditionType.WEATHER_DAY_MOSTLY_CLOUDY_WITH_SNOW,
            WeatherIconType.WEATHER_SNOW),

    DAY_ICE(24, WeatherConditionType.WEATHER_DAY_ICE, WeatherIconType.WEATHER_ICE),

    DAY_SLEET(25, WeatherConditionType.WEATHER_DAY_SLEET, WeatherIconType.WEATHER_SLEET),

    DAY_FREEZING_RAIN(26, WeatherConditionType.WEATHER_DAY_FREEZING_RAIN, WeatherIconType.WEATHER_SNOW),

    /**
     * Ids 27 and 28 are skipped as well and fall back to NONE.
     */
    DAY_RAIN_AND_SNOW(29, WeatherConditionType.WEATHER_DAY_RAIN_AND_SNOW, WeatherIconType.WEATHER_SLEET),

    DAY_HOT(30, WeatherConditionType.WEATHER_DAY_HOT, WeatherIconType.WEATHER_SUNNY_HOT),

    DAY_COLD(31, WeatherConditionType.WEATHER_DAY_COLD, WeatherIconType.WEATHER_ICE),

    DAY_WINDY(32, WeatherConditionType.WEATHER_DAY_WINDY, WeatherIconType.WEATHER_WINDY),

    /**
     * Ids 33 to 44 are the night constants with WEATHER_NIGHT_ condition types. Several of them
     * still share an icon used by day ids, such as WEATHER_THUNDER or WEATHER_SLEET.
     */
    NIGHT_CLEAR(33, WeatherConditionType.WEATHER_NIGHT_CLEAR, WeatherIconType.WEATHER_NIGHT),

    NIGHT_MOSTLY_CLEAR(34, WeatherConditionType.WEATHER_NIGHT_MOSTLY_CLEAR,
            WeatherIconType.WEATHER_NIGHT_PARTLY_CLOUDY),

    NIGHT_PARTLY_CLOUDY(35, WeatherConditionType.WEATHER_NIGHT_PARTLY_CLOUDY,
            WeatherIconType.WEATHER_NIGHT_PARTLY_CLOUDY),

    NIGHT_INTERMITTENT_CLOUDS(36, WeatherConditionType.WEATHER_NIGHT_INTERMITTENT_CLOUDS,
            WeatherIconType.WEATHER_NIGHT_PARTLY_CLOUDY),

    NIGHT_HAZY_MOONLIGHT(37, WeatherConditionType.WEATHER_NIGHT_HAZY_MOONLIGHT, WeatherIconType.WEATHER_NIGHT_HAZE),

    NIGHT_MOSTLY_CLOUDY(38, WeatherConditionType.WEATHER_NIGHT_MOSTLY_CLOUDY,
            WeatherIconType.WEATHER_NIGHT_MOSTLY_CLOUDY),

    NIGHT_PARTLY_CLOUDY_WITH_SHOWERS(39, WeatherConditionType.WEATHER_NIGHT_PARTLY_CLOUDY_WITH_SHOWERS,
            WeatherIconType.WEATHER_NIGHT_PARTLY_CLOUDY_WITH_SHOWERS),

    NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS(40, WeatherConditionType.WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS,
            WeatherIconType.WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS),

    NIGHT_PARTLY_CLOUDY_WITH_THUNDER_STORMS(41,
            WeatherConditionType.WEATHER_NIGHT_PARTLY_CLOUDY_WITH_THUNDER_STORMS, WeatherIconType.WEATHER_THUNDER),

    NIGHT_MOSTLY_CLOUDY_WITH_THUNDER_STORMS(42,
            WeatherConditionType.WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_THUNDER_STORMS, WeatherIconType.WEATHER_THUNDER),

    NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES(43, WeatherConditionType.WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES,
            WeatherIconType.WEATHER_SLEET),

    /**
     * 44 is the highest id, so getEnum returns NONE for any id above it or below 0.
     */
    NIGHT_MOSTLY_CLOUDY_WITH_SNOW(44, WeatherConditionType.WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SNOW,
            WeatherIconType.WEATHER_SLEET);

    /**
     * Ids are unique across all 41 constants, which lets getEnum stop at the first match.
     */
    private final int mId;

    private final WeatherConditionType mConditionType;

    private final WeatherIconType mIconType;

    AccuWeatherIconType(int id, WeatherConditionType conditionType, WeatherIconType iconType) {
        mId = id;
        mConditionType = conditionType;
        mIconType = iconType;
    }

    public int getId() {
        return mId;
    }

    public WeatherConditionType getWeatherConditionType() {
        return mConditionType;
    }

    public WeatherIconType getWeatherIconType() {
        return mIconType;
    }

    /**
     * アイコン番号に対応したENUMを返します。
     *
     * @param iconId アイコン番号
     * @return 途中の番号が抜けている場合もあるため、アイコン番号に対応したENUM、無い場合はNONE
     */
    public static AccuWeatherIconType getEnum(int iconId) {
        // Starts as NONE, so an id that matches no constant, such as 27 or 100, leaves the loop
        // with this value unchanged.
        AccuWeatherIconType type = NONE;

        // A linear scan over values(), which returns a new array on each call; with 41 constants
        // the cost stays small.
        for (AccuWeatherIconType t : values()) {
            // For example, getEnum(12) stops at DAY_SHOWERS, whose icon type is WEATHER_SHOWERS.
            if (t.getId() == iconId) {
                type = t;
                break;
            }
        }

        return type;
    }

}
