/*
 * Holds string constants for one event type and three option-data keys. Each is built by
 * EventUtils from the weather component id plus a fixed name. The private constructor means the
 * class is only a holder of these constants.
 */
package com.draratro.csx.sagent.recipe.weather.api.a2;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.event.EventUtils;

/**
 * Weather Recipe のイベントタイプ
 */
public final class WeatherEvents {

    /** 天気がわかったことを伝えるイベント */
    public static final String WEATHER_CHECK_TYPE = EventUtils.createEventType(RecipeComponentConfigItemId.WEATHER, "WEATHER_CHECK_TYPE");

    /**
     * These three come from createOptionDataKey, not createEventType, so they form a separate kind
     * of key from WEATHER_CHECK_TYPE.
     */
    public static final String SUMMARY_INFO_LAST_ANSWER_TIME_KEY = EventUtils.createOptionDataKey(RecipeComponentConfigItemId.WEATHER,"SUMMARY_INFO_LAST_ANSWER_TIME_KEY");
    public static final String DEMO_KEY = EventUtils.createOptionDataKey(RecipeComponentConfigItemId.WEATHER,"DEMO_KEY");
    public static final String DEMO_1 = EventUtils.createOptionDataKey(RecipeComponentConfigItemId.WEATHER,"DEMO_1");

    // インスタンス化はさせない
    private WeatherEvents() {
    }
}
