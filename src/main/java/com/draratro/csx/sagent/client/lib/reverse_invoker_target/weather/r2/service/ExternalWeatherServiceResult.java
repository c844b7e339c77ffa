/*
 * Result codes for an external weather call, with FAILED as the default. getEnum matches names
 * exactly, case included, so "success", null and any unknown text all give FAILED.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service;

/**
 * 外部天気サービスからの結果定義クラスです。
 */
public enum ExternalWeatherServiceResult {
    SUCCESS,

    FAILED,

    UNKNOWN_LOCATION,

    NETWORK_ERROR;

    /**
     * 結果名から対応するENUMを返します。
     *
     * @param result 結果名
     * @return 結果名に対応するENUM、無い場合はFAILED
     */
    public static ExternalWeatherServiceResult getEnum(String result) {
        ExternalWeatherServiceResult ret = FAILED;

        for (ExternalWeatherServiceResult t : values()) {
            if (t.name().equals(result)) {
                ret = t;
                break;
            }
        }

        return ret;
    }
}
