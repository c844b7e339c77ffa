/*
 * Lists the icon categories used to show a forecast, with WEATHER_NONE as the empty value. It is a
 * smaller set than WeatherConditionType, so several conditions can share one icon. getEnum maps a
 * name back to a constant without throwing.
 */
package com.draratro.csx.sagent.recipe.weather.api.a4;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum WeatherIconType implements Transportable {

    /**
     * 天気状態なし
     */
    WEATHER_NONE,
    /**
     * 晴れ
     */
    WEATHER_SUNNY,
    /**
     * 晴れ時々もや
     */
    WEATHER_SUN_HAZE,
    /**
     * 一部曇り
     */
    WEATHER_SUN_PARTLY_CLOUDY,
    /**
     * ほぼ曇りのち雨時々雪
     */
    WEATHER_SUN_MOSTLY_CLOUDY,
    /**
     * 曇り
     */
    WEATHER_CLOUDY,
    /**
     * 雨
     */
    WEATHER_RAIN,
    /**
     * にわか雨
     */
    WEATHER_SHOWERS,
    /**
     * にわか雨を伴う部分的な日照
     */
    WEATHER_PARTLY_SUNNY_WITH_SHOWERS,
    /**
     * ほぼ曇りのちにわか雨
     */
    WEATHER_MOSTLY_CLOUDY_WITH_SHOWERS,
    /**
     * 雪
     */
    WEATHER_SNOW,
    /**
     * 霙
     */
    WEATHER_SLEET,
    /**
     * 夜
     */
    WEATHER_NIGHT,
    /**
     * 夜もや
     */
    WEATHER_NIGHT_HAZE,
    /**
     * 夜一部曇り
     */
    WEATHER_NIGHT_PARTLY_CLOUDY,
    /**
     * 夜ほぼ曇りのち雨時々雪
     */
    WEATHER_NIGHT_MOSTLY_CLOUDY,
    /**
     * 夜一部曇りのちにわか雨
     */
    WEATHER_NIGHT_PARTLY_CLOUDY_WITH_SHOWERS,
    /**
     * 夜ほぼ曇りのちにわか雨
     */
    WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS,
    /**
     * 暑い晴れ
     */
    WEATHER_SUNNY_HOT,
    /**
     * 氷
     */
    WEATHER_ICE,
    /**
     * 霧
     */
    WEATHER_FOG,
    /**
     * 雷
     */
    WEATHER_THUNDER,
    /**
     * 突風あり
     */
    WEATHER_WINDY;

    /**
     * Linear scan with exact, case-sensitive name() comparison. Null, a misspelling or a lowercase
     * name returns WEATHER_NONE. For example, getEnum("WEATHER_FOG") returns WEATHER_FOG, while
     * getEnum("FOG") returns WEATHER_NONE.
     */
    public static WeatherIconType getEnum(final String name) {
        // Fallback returned when no name matches.
        WeatherIconType state = WEATHER_NONE;
        for(WeatherIconType value : values()) {
            if(value.name().equals(name)) {
                state = value;
                break;
            }
        }
        return state;
    }
}
