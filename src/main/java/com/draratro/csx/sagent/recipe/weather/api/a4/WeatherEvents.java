/*
 * Holds the weather recipe's event type and option-data key strings. EventUtils builds each one
 * from the WEATHER config item id and a suffix, so the weather recipe's keys are all derived the
 * same way and differ only by suffix.
 */
package com.draratro.csx.sagent.recipe.weather.api.a4;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.event.EventUtils;

/**
 * 天気レシピで使用するイベントタイプ定義定数。
 */
public final class WeatherEvents {

    /**
     * 天気レシピへ出力調整するとき使用。
     */
    public static final String WEATHER_CHECK_TYPE = EventUtils.createEventType(RecipeComponentConfigItemId.WEATHER, "WEATHER_CHECK_TYPE");

    /**
     * オプションデータ - 最終報告時刻キー
     */
    public static final String SUMMARY_INFO_LAST_ANSWER_TIME_KEY = EventUtils
        .createOptionDataKey(RecipeComponentConfigItemId.WEATHER, "SUMMARY_INFO_LAST_ANSWER_TIME_KEY");

    /**
     * オプションデータ - デモ用キー
     */
    public static final String DEMO_KEY = EventUtils.createOptionDataKey(RecipeComponentConfigItemId.WEATHER, "DEMO_KEY");

    /**
     * 要求されるダミーデータ種別
     */
    public static final String DEMO_1 = EventUtils.createOptionDataKey(RecipeComponentConfigItemId.WEATHER, "DEMO_1");

    /**
     * Private and empty so the class cannot be instantiated; it only carries constants.
     */
    private WeatherEvents() {
    }
}
