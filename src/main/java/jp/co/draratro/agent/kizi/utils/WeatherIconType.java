/*
 * Maps each weather condition from the weather API to a numeric id and a drawable resource used as
 * its icon. Every lookup scans values() in declaration order and stops at the first match. When
 * nothing matches, the lookup falls back to NONE, whose drawable is the sunny icon. Several
 * conditions share one drawable, so an icon id does not identify a single condition.
 */
package jp.co.draratro.agent.kizi.utils;

import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherConditionType;

import jp.co.draratro.agent.client.R;

public enum WeatherIconType {

    /**
     * NONE uses the same drawable as DAY_SUNNY, so an unmatched id or condition is shown with the
     * sunny icon.
     */
    NONE(0, WeatherConditionType.WEATHER_NONE, R.drawable.sagent_ic_weather_sunny),
            DAY_SUNNY(1, WeatherConditionType.WEATHER_DAY_SUNNY, R.drawable.sagent_ic_weather_sunny),
            DAY_MOSTLY_SUNNY(2, WeatherConditionType.WEATHER_DAY_MOSTLY_SUNNY, R.drawable.sagent_ic_weather_sun_partly_cloudy),
            DAY_PARTLY_SUNNY(3, WeatherConditionType.WEATHER_DAY_PARTLY_SUNNY, R.drawable.sagent_ic_weather_sun_mostly_cloudy),
            DAY_INTERMITTENT_CLOUDS(4, WeatherConditionType.WEATHER_DAY_INTERMITTENT_CLOUDS, R.drawable.sagent_ic_weather_sun_partly_cloudy),
            DAY_HAZY_SUNSHINE(5, WeatherConditionType.WEATHER_DAY_HAZY_SUNSHINE, R.drawable.sagent_ic_weather_hazy_sunshine),
            DAY_MOSTLY_CLOUDY(6, WeatherConditionType.WEATHER_DAY_MOSTLY_CLOUDY, R.drawable.sagent_ic_weather_sun_mostly_cloudy),
            DAY_CLOUDY(7, WeatherConditionType.WEATHER_DAY_CLOUDY, R.drawable.sagent_ic_weather_cloudy),
            DAY_DREARY_OVERCAST(8, WeatherConditionType.WEATHER_DAY_DREARY_OVERCAST, R.drawable.sagent_ic_weather_cloudy),
            /**
             * Ids jump from 8 to 11, so getEnum(9) and getEnum(10) return NONE.
             */
            DAY_FOG(11, WeatherConditionType.WEATHER_DAY_FOG, R.drawable.sagent_ic_weather_fog),
            DAY_SHOWERS(12, WeatherConditionType.WEATHER_DAY_SHOWERS, R.drawable.sagent_ic_weather_showers),
            DAY_MOSTLY_CLOUDY_WITH_SHOWERS(13, WeatherConditionType.WEATHER_DAY_MOSTLY_CLOUDY_WITH_SHOWERS, R.drawable.sagent_ic_weather_partly_sunny_with_showers),
            DAY_PARTLY_SUNNY_WITH_SHOWERS(14, WeatherConditionType.WEATHER_DAY_PARTLY_SUNNY_WITH_SHOWERS, R.drawable.sagent_ic_weather_partly_sunny_with_light_rain),
            DAY_THUNDER_STORMS(15, WeatherConditionType.WEATHER_DAY_THUNDER_STORMS, R.drawable.sagent_ic_weather_thunderstorm),
            DAY_MOSTLY_CLOUDY_WITH_THUNDER_STORMS(16, WeatherConditionType.WEATHER_DAY_MOSTLY_CLOUDY_WITH_THUNDER_STORMS, R.drawable.sagent_ic_weather_thunderstorm),
            DAY_PARTLY_SUNNY_WITH_THUNDER_STORMS(17, WeatherConditionType.WEATHER_DAY_PARTLY_SUNNY_WITH_THUNDER_STORMS, R.drawable.sagent_ic_weather_thunderstorm),
            DAY_RAIN(18, WeatherConditionType.WEATHER_DAY_RAIN, R.drawable.sagent_ic_weather_rain),
            DAY_FLURRIES(19, WeatherConditionType.WEATHER_DAY_FLURRIES, R.drawable.sagent_ic_weather_sleet),
            DAY_MOSTLY_CLOUDY_WITH_FLURRIES(20, WeatherConditionType.WEATHER_DAY_MOSTLY_CLOUDY_WITH_FLURRIES, R.drawable.sagent_ic_weather_sleet),
            DAY_PARTLY_SUNNY_WITH_FLURRIES(21, WeatherConditionType.WEATHER_DAY_PARTLY_SUNNY_WITH_FLURRIES, R.drawable.sagent_ic_weather_sun_partly_cloudy),
            DAY_SNOW(22, WeatherConditionType.WEATHER_DAY_SNOW, R.drawable.sagent_ic_weather_snow),
            DAY_MOSTLY_CLOUDY_WITH_SNOW(23, WeatherConditionType.WEATHER_DAY_MOSTLY_CLOUDY_WITH_SNOW, R.drawable.sagent_ic_weather_snow),
            DAY_ICE(24, WeatherConditionType.WEATHER_DAY_ICE, R.drawable.sagent_ic_weather_ice),
            DAY_SLEET(25, WeatherConditionType.WEATHER_DAY_SLEET, R.drawable.sagent_ic_weather_sleet),
            DAY_FREEZING_RAIN(26, WeatherConditionType.WEATHER_DAY_FREEZING_RAIN, R.drawable.sagent_ic_weather_snow),
            /**
             * Ids 27 and 28 have no constant either and also fall back to NONE.
             */
            DAY_RAIN_AND_SNOW(29, WeatherConditionType.WEATHER_DAY_RAIN_AND_SNOW, R.drawable.sagent_ic_weather_sleet),
            DAY_HOT(30, WeatherConditionType.WEATHER_DAY_HOT, R.drawable.sagent_ic_weather_hot),
            DAY_COLD(31, WeatherConditionType.WEATHER_DAY_COLD, R.drawable.sagent_ic_weather_ice),
            DAY_WINDY(32, WeatherConditionType.WEATHER_DAY_WINDY, R.drawable.sagent_ic_weather_windy),
            NIGHT_CLEAR(33, WeatherConditionType.WEATHER_NIGHT_CLEAR, R.drawable.sagent_ic_weather_night),
            NIGHT_MOSTLY_CLEAR(34, WeatherConditionType.WEATHER_NIGHT_MOSTLY_CLEAR, R.drawable.sagent_ic_weather_cloudy_night),
            NIGHT_PARTLY_CLOUDY(35, WeatherConditionType.WEATHER_NIGHT_PARTLY_CLOUDY, R.drawable.sagent_ic_weather_cloudy_night),
            NIGHT_INTERMITTENT_CLOUDS(36, WeatherConditionType.WEATHER_NIGHT_INTERMITTENT_CLOUDS, R.drawable.sagent_ic_weather_cloudy_night),
            NIGHT_HAZY_MOONLIGHT(37, WeatherConditionType.WEATHER_NIGHT_HAZY_MOONLIGHT, R.drawable.sagent_ic_weather_hazy_night),
            NIGHT_MOSTLY_CLOUDY(38, WeatherConditionType.WEATHER_NIGHT_MOSTLY_CLOUDY, R.drawable.sagent_ic_weather_night_mostly_coludy),
            NIGHT_PARTLY_CLOUDY_WITH_SHOWERS(39, WeatherConditionType.WEATHER_NIGHT_PARTLY_CLOUDY_WITH_SHOWERS, R.drawable.sagent_ic_weather_cloudy_night_with_flurries),
            NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS(40, WeatherConditionType.WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS, R.drawable.sagent_ic_weather_mostly_cloudy_night_with_showers),
            NIGHT_PARTLY_CLOUDY_WITH_THUNDER_STORMS(41, WeatherConditionType.WEATHER_NIGHT_PARTLY_CLOUDY_WITH_THUNDER_STORMS, R.drawable.sagent_ic_weather_thunderstorm),
            NIGHT_MOSTLY_CLOUDY_WITH_THUNDER_STORMS(42, WeatherConditionType.WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_THUNDER_STORMS, R.drawable.sagent_ic_weather_thunderstorm),
            NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES(43, WeatherConditionType.WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES, R.drawable.sagent_ic_weather_sleet),
            NIGHT_MOSTLY_CLOUDY_WITH_SNOW(44, WeatherConditionType.WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SNOW, R.drawable.sagent_ic_weather_sleet);

    /**
     * Numeric code matched by getEnum(int); it is distinct from ordinal(), because of the gaps in
     * the numbering.
     */
    private final int mId;
    private final WeatherConditionType mConditionType;
    /**
     * Drawable resource id despite the field name; for example, DAY_FOG holds the fog drawable.
     */
    private final int mIconType;

    WeatherIconType(int id, WeatherConditionType type, int iconType) {
        mId = id;
        mConditionType = type;
        mIconType = iconType;
    }

    public int getId() {
        return mId;
    }


    public WeatherConditionType getWeatherConditionType() {
        return mConditionType;
    }

    public int getWeatherIconType() {
        return mIconType;
    }

    /**
     * Returns the constant with the given id, or NONE. Example: 13 gives
     * DAY_MOSTLY_CLOUDY_WITH_SHOWERS, while 27 gives NONE.
     */
    public static WeatherIconType getEnum(int id) {
        WeatherIconType type = NONE;

        for (WeatherIconType weatherType : WeatherIconType.values()) {
            if (weatherType.getId() == id) {

                type = weatherType;
                break;
            }
        }
        return type;
    }

    /**
     * Compares by reference, which is sound for enum constants; a null argument matches no
     * constant here and yields NONE.
     */
    public static WeatherIconType getEnum(WeatherConditionType enumType) {
        WeatherIconType type = NONE;

        for (WeatherIconType weatherType : WeatherIconType.values()) {
            if (weatherType.getWeatherConditionType() == enumType) {

                type = weatherType;
                break;
            }
        }
        return type;
    }

    /**
     * Returns the drawable id for a condition in one step. Example: WEATHER_DAY_COLD resolves to
     * DAY_COLD and then to the ice drawable.
     */
    public static int getWeatherIconType(WeatherConditionType enumType) {
        WeatherIconType type = WeatherIconType.getEnum(enumType);
        return type.getWeatherIconType();
    }
}
