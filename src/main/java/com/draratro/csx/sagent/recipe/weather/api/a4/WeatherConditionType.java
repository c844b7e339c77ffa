/*
 * Lists the weather conditions a forecast can report, as daytime and night-time variants plus
 * WEATHER_NONE for no condition, and implements Transportable. getEnum turns a stored or received
 * name back into a constant and falls back to WEATHER_NONE instead of throwing, so callers always
 * get a usable value.
 */
package com.draratro.csx.sagent.recipe.weather.api.a4;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Constant names are unique, so name-based lookups don't depend on declaration order, but values()
 * and ordinal() do; appending new constants keeps existing ordinals unchanged.
 */
public enum WeatherConditionType implements Transportable {

    /**
     * 天気状態なし
     */
    WEATHER_NONE,
    /**
     * 昼の晴れ
     */
    WEATHER_DAY_SUNNY,
    /**
     * 昼の概ね晴れ
     */
    WEATHER_DAY_MOSTLY_SUNNY,
    /**
     * 昼の一部曇り
     */
    WEATHER_DAY_PARTLY_SUNNY,
    /**
     * 昼の時折曇り
     */
    WEATHER_DAY_INTERMITTENT_CLOUDS,
    /**
     * 昼の晴れ時々もや
     */
    WEATHER_DAY_HAZY_SUNSHINE,
    /**
     * 昼のほぼ曇り
     */
    WEATHER_DAY_MOSTLY_CLOUDY,
    /**
     * 昼の曇り
     */
    WEATHER_DAY_CLOUDY,
    /**
     * 昼のどんより曇り
     */
    WEATHER_DAY_DREARY_OVERCAST,
    /**
     * 昼の霧
     */
    WEATHER_DAY_FOG,
    /**
     * 昼の、にわか雨
     */
    WEATHER_DAY_SHOWERS,
    /**
     * 昼のほぼ曇りのち雨
     */
    WEATHER_DAY_MOSTLY_CLOUDY_WITH_SHOWERS,
    /**
     * 昼の、にわか雨を伴う部分的な日照
     */
    WEATHER_DAY_PARTLY_SUNNY_WITH_SHOWERS,
    /**
     * 昼の雷雨
     */
    WEATHER_DAY_THUNDER_STORMS,
    /**
     * 昼のほぼ曇りのち雷雨
     */
    WEATHER_DAY_MOSTLY_CLOUDY_WITH_THUNDER_STORMS,
    /**
     * 昼の雷雨を伴う一部晴れ
     */
    WEATHER_DAY_PARTLY_SUNNY_WITH_THUNDER_STORMS,
    /**
     * 昼の雨
     */
    WEATHER_DAY_RAIN,
    /**
     * 昼の小雪、にわか雪
     */
    WEATHER_DAY_FLURRIES,
    /**
     * 昼のほぼ曇りのち雪時々晴れ
     */
    WEATHER_DAY_MOSTLY_CLOUDY_WITH_FLURRIES,
    /**
     * 昼の小雪、にわか雪を伴う一部晴れ
     */
    WEATHER_DAY_PARTLY_SUNNY_WITH_FLURRIES,
    /**
     * 昼の雪
     */
    WEATHER_DAY_SNOW,
    /**
     * 昼のほぼ曇りのち雪
     */
    WEATHER_DAY_MOSTLY_CLOUDY_WITH_SNOW,
    /**
     * 昼の氷雪
     */
    WEATHER_DAY_ICE,
    /**
     * 昼の霙（みぞれ）
     */
    WEATHER_DAY_SLEET,
    /**
     * 昼の着氷性の雨
     */
    WEATHER_DAY_FREEZING_RAIN,
    /**
     * 昼の雨か雪
     */
    WEATHER_DAY_RAIN_AND_SNOW,
    /**
     * 昼の暑さ
     */
    WEATHER_DAY_HOT,
    /**
     * 昼の冷え込み
     */
    WEATHER_DAY_COLD,
    /**
     * 昼の強風
     */
    WEATHER_DAY_WINDY,
    /**
     * 夜の晴れ
     */
    WEATHER_NIGHT_CLEAR,
    /**
     * 夜の概ね晴れ
     */
    WEATHER_NIGHT_MOSTLY_CLEAR,
    /**
     * 夜の一部曇り
     */
    WEATHER_NIGHT_PARTLY_CLOUDY,
    /**
     * 夜の時折曇り
     */
    WEATHER_NIGHT_INTERMITTENT_CLOUDS,
    /**
     * 夜の晴れ時々もや
     */
    WEATHER_NIGHT_HAZY_MOONLIGHT,
    /**
     * 夜のほぼ曇り
     */
    WEATHER_NIGHT_MOSTLY_CLOUDY,
    /**
     * 夜の一部曇り時々にわか雨
     */
    WEATHER_NIGHT_PARTLY_CLOUDY_WITH_SHOWERS,
    /**
     * 夜のほぼ曇りのち雨
     */
    WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS,
    /**
     * 夜の一部曇り時々雷雨
     */
    WEATHER_NIGHT_PARTLY_CLOUDY_WITH_THUNDER_STORMS,
    /**
     * 夜のほぼ曇りのち雷雨
     */
    WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_THUNDER_STORMS,
    /**
     * 夜のほぼ曇りのち雪
     */
    WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES,
    /**
     * 夜のほぼ曇りのち雪時々晴れ
     */
    WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SNOW;

    /**
     * Scans values() and compares each name() with the argument by exact, case-sensitive equality.
     * For example, "WEATHER_NIGHT_CLEAR" returns WEATHER_NIGHT_CLEAR, but "weather_night_clear",
     * an unknown name or null all return WEATHER_NONE. Null is handled because name().equals(null)
     * is false, unlike valueOf, which throws on null or unknown names. The result can't tell an
     * explicit "WEATHER_NONE" apart from an unrecognised name.
     */
    public static WeatherConditionType getEnum(final String name) {
        // Default result, kept when no constant matches.
        WeatherConditionType state = WEATHER_NONE;
        for(WeatherConditionType value : values()) {
            if(value.name().equals(name)) {
                state = value;
                // Names are unique, so at most one constant can match and the scan can stop here.
                break;
            }
        }
        return state;
    }
}
