package com.draratro.csx.sagent.recipe.weather.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * 天気列挙型.
 */
public enum WeatherForecastType implements Transportable {

    /** 情報なし */
    WEATHER_NONE,

    /** 日中：快晴 */
    WEATHER_DAY_SUNNY,
    /** 日中：おおむね晴れ */
    WEATHER_DAY_MOSTLY_SUNNY,
    /** 日中：晴れ時々曇り */
    WEATHER_DAY_PARTLY_SUNNY,
    /** 日中：時々雲 */
    WEATHER_DAY_INTERMITTENT_CLOUDS,
    /** 日中：薄日 */
    WEATHER_DAY_HAZY_SUNSHINE,
    /** 日中：おおむね曇り */
    WEATHER_DAY_MOSTLY_CLOUDY,
    /** 日中：曇り */
    WEATHER_DAY_CLOUDY,
    /** 日中：どんより */
    WEATHER_DAY_DREARY_OVERCAST,
    /** 日中：霧・もや */
    WEATHER_DAY_FOG,
    /** 日中：にわか雨 */
    WEATHER_DAY_SHOWERS,
    /** 日中：曇り時々にわか雨 */
    WEATHER_DAY_MOSTLY_CLOUDY_WITH_SHOWERS,
    /** 日中：晴れ時々にわか雨 */
    WEATHER_DAY_PARTLY_SUNNY_WITH_SHOWERS,
    /** 日中：雷雨 */
    WEATHER_DAY_THUNDER_STORMS,
    /** 日中：曇り時々雷雨 */
    WEATHER_DAY_MOSTLY_CLOUDY_WITH_THUNDER_STORMS,
    /** 日中：晴れ時々雷雨 */
    WEATHER_DAY_PARTLY_SUNNY_WITH_THUNDER_STORMS,
    /** 日中：雨 */
    WEATHER_DAY_RAIN,
    /** 日中：にわか雪 */
    WEATHER_DAY_FLURRIES,
    /** 日中：曇り時々にわか雪 */
    WEATHER_DAY_MOSTLY_CLOUDY_WITH_FLURRIES,
    /** 日中：晴れ時々にわか雪 */
    WEATHER_DAY_PARTLY_SUNNY_WITH_FLURRIES,
    /** 日中：雪 */
    WEATHER_DAY_SNOW,
    /** 日中：曇り時々雪 */
    WEATHER_DAY_MOSTLY_CLOUDY_WITH_SNOW,
    /** 日中：氷 */
    WEATHER_DAY_ICE,
    /** 日中：みぞれ */
    WEATHER_DAY_SLEET,
    /** 日中：着氷性の雨 */
    WEATHER_DAY_FREEZING_RAIN,
    /** 日中：雨/雪 */
    WEATHER_DAY_RAIN_AND_SNOW,
    /** 日中：暑い */
    WEATHER_DAY_HOT,
    /** 日中：寒い */
    WEATHER_DAY_COLD,
    /** 日中：風強し */
    WEATHER_DAY_WINDY,

    /** 夜間：快晴 */
    WEATHER_NIGHT_CLEAR,
    /** 夜間：おおむね晴れ */
    WEATHER_NIGHT_MOSTLY_CLEAR,

    /** 夜間：晴れ時々曇り */
    WEATHER_NIGHT_PARTLY_CLOUDY,

    /** 夜間：時々雲 */
    WEATHER_NIGHT_INTERMITTENT_CLOUDS,
    /** 夜間：おぼろ月 */
    WEATHER_NIGHT_HAZY_MOONLIGHT,
    /** 夜間：おおむね曇り */
    WEATHER_NIGHT_MOSTLY_CLOUDY,

    /** 夜間：時々曇り、にわか雨 */
    WEATHER_NIGHT_PARTLY_CLOUDY_WITH_SHOWERS,

    /** 夜間：曇り時々にわか雨 */
    WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS,

    /** 夜間：時々曇り、雷雨 */
    WEATHER_NIGHT_PARTLY_CLOUDY_WITH_THUNDER_STORMS,

    /** 夜間：曇り時々雷雨 */
    WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_THUNDER_STORMS,

    /** 夜間：曇り時々にわか雪 */
    WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES,
    /** 夜間：曇り時々雪 */
    WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SNOW;

    /**
     * Factory method.
     * @param name 天気の enum name
     * @return 天気列挙型
     */
    public static WeatherForecastType getEnum(String name) {
        // Unknown names, null and case mismatches all fall back to WEATHER_NONE instead of
        // throwing as valueOf would. For example "weather_day_sunny" yields WEATHER_NONE.
        WeatherForecastType weather = WEATHER_NONE;
        // Linear scan over every constant. Matching is exact and case sensitive. A null name never
        // matches and does not throw, because equals is called on the constant's name.
        for (WeatherForecastType s : WeatherForecastType.values()) {
            if (s.name().equals(name)) {
                weather = s;
                // Names are unique, so at most one constant matches and stopping at the first is
                // enough.
                break;
            }
        }
        return weather;
    }
}
