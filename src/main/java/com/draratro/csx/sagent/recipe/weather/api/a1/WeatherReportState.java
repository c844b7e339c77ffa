/*
 * Outcome states of a weather request, with NONE as the fallback. The NOT_SUPPORT_DATE values
 * after the banner cover request dates that are not handled. getEnum maps a name to its constant.
 */
package com.draratro.csx.sagent.recipe.weather.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * 天気リクエスト状態列挙型.
 */
public enum WeatherReportState implements Transportable {
    /** 状態なし. */
    NONE,

    /** 取得に成功. */
    SUCCESS,

    /** データがない. */
    FAILED_NO_DATA,

    /** Locationが不明. */
    FAILED_UNKNOWN_LOCATION,

    ////////////////////////////////////////////////
    // ここから先はリクエスト日時に対して対応しない場合の状態.
    ////////////////////////////////////////////////
    /** 日付に対応していない. */
    NOT_SUPPORT_DATE,

    /** 過去の情報には対応していません. */
    NOT_SUPPORT_DATE_PAST,

    /** 現時刻の情報には対応していません. */
    NOT_SUPPORT_DATE_CURRENT,

    /** 時間毎の情報には対応していません. */
    NOT_SUPPORT_DATE_HOURLY,

    /** 日毎の情報には対応していません. */
    NOT_SUPPORT_DATE_DAILY,

    /** 対応期間外の情報には対応していません. */
    NOT_SUPPORT_DATE_DURATION;

    public static WeatherReportState getEnum(String name) {
        // Any unmatched name, including null or a differently cased one, yields NONE instead of
        // the exception valueOf throws.
        WeatherReportState state = NONE;
        for (WeatherReportState s : WeatherReportState.values()) {
            if (s.name().equals(name)) {
                state = s;
                break;
            }
        }
        return state;
    }
}
