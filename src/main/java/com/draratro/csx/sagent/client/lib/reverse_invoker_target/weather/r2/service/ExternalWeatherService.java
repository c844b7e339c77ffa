package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service;

import java.util.Locale;

/**
 * 外部天気サービスを呼び出すためのインターフェースです。
 */
public interface ExternalWeatherService {

    /**
     * 日間天気予報を取得します。
     *
     * @param serviceReq 日間天気取得に必要なリクエストデータ
     * @param locale ロケール
     * @return 日間天気取得のレスポンス
     * @throws InterruptedException スレッドの同期に伴う割り込みがかかった場合に発生
     */
    ExternalWeatherServiceResponse getWeatherReportDaily(ExternalWeatherServiceRequest serviceReq, Locale locale)
            throws InterruptedException;

}
