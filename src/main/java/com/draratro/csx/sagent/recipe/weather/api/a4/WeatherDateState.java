/*
 * Describes how a requested forecast date was read: NONE when unset, the supported daily forms,
 * and the specific reasons a date is not supported. getEnum maps a name back to a constant.
 */
package com.draratro.csx.sagent.recipe.weather.api.a4;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum WeatherDateState implements Transportable {

    /**
     * パラメータ未設定。
     */
    NONE,
    /**
     * 日単位
     */
    DAILY,
    /**
     * 日単位（曜日指定）
     */
    DAILY_DOW,
    /**
     * 1日
     */
    DAILY_1DAY,
    /**
     * 2日
     */
    DAILY_2DAYS,
    /**
     * 週末
     */
    DAILY_WEEKEND,
    /**
     * 過去の日単位は非対応
     */
    NOT_SUPPORT_DATE_PAST,
    /**
     * 時単位は非対応
     */
    NOT_SUPPORT_DATE_HOURLY,
    /**
     * 期間選択は非対応
     */
    NOT_SUPPORT_DATE_DURATION,
    /**
     * 利用可能期間外は非対応
     */
    NOT_SUPPORT_DATE_USABLE_DURATION,
    /**
     * 時点・期間未読み取り
     */
    NOT_READ_TIME;

    /**
     * Exact, case-sensitive match on name(). Null or an unknown name such as "WEEKEND" returns
     * NONE, the same value as an unset parameter.
     */
    public static WeatherDateState getEnum(final String name) {
        // Fallback result when nothing matches.
        WeatherDateState state = NONE;
        for(WeatherDateState value : values()) {
            if(value.name().equals(name)) {
                state = value;
                break;
            }
        }
        return state;
    }
}
