/*
 * Date-handling states for the weather recipe, with getEnum mapping a name string back to a
 * constant.
 */
package com.draratro.csx.sagent.recipe.weather.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum WeatherDateState implements Transportable {

    NONE,
    DAILY,
    DAILY_DOW,
    DAILY_1DAY,
    DAILY_2DAYS,
    DAILY_WEEKEND,
    NOT_SUPPORT_DATE_PAST,
    NOT_SUPPORT_DATE_HOURLY,
    NOT_SUPPORT_DATE_DURATION,
    NOT_SUPPORT_DATE_USABLE_DURATION,
    NOT_READ_TIME,

    ;

    /**
     * Exact, case-sensitive name match. Null or unknown input gives NONE rather than an exception.
     */
    public static WeatherDateState getEnum(final String _type) {
        WeatherDateState result = NONE;
        for (final WeatherDateState e : WeatherDateState.values()) {
            if (e.name().equals(_type)) {
                result = e;
                break;
            }
        }
        return result;
    }

}
