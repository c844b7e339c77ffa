package com.draratro.csx.sagent.recipe.common.weather;

import com.draratro.csx.sagent.recipe.common.api.weather.WeatherReportItem;

/**
 * 天気情報を取得するHandlerです。
 */
public interface WeatherHandler {

    /**
     * 摂氏(Celsius)を指定するとき ここから抽出できます。 X.equals(Unit.CELSIUS)
     */
    public static final String CELSIUS = "CELSIUS"; // SUPPRESS CHECKSTYLE

    /**
     * 華氏(Fahrenheit)を指定するとき ここから抽出できます。 X.equals(Unit.FAHRENHEIT)
     */
    public static final String FAHRENHEIT = "FAHRENHEIT"; // SUPPRESS CHECKSTYLE

    /**
     * 天気情報をまとめたWeatherReportItemを返します。
     * 
     * @param locationKeyString 地域の一意のキー
     * @param unit 摂氏または華氏
     * @return 天気情報。WeatherReportItem@nullの場合は対象地域を取得できない場合 もあります。
     * @throws InterruptedException
     */
    public WeatherReportItem getWeatherReportItem(String locationKeyString, String unit) throws InterruptedException;

}
