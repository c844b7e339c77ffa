package com.draratro.csx.sagent.recipe.batterycheck.api.a2;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.event.EventUtils;

/**
 * BatteryCheckレシピから通知するイベントを宣言します。
 */
public class BatteryCheckEvents {

    /**
     * DM側の要求に応答するサマリ情報。
     */
    public static final String SUMMARY_INFO_BATTERY_CHECK_TYPE = EventUtils.createEventType(RecipeComponentConfigItemId.BATTERYCHECK,
            "SUMMARY_INFO_BATTERY_CHECK_TYPE");

    /**
     * UC発話 サマリ情報応答
     * <p/>
     * 無条件で"1","0"をセットします。
     */
    public static final String SUMMARY_INFO_DEMO_TTS = EventUtils.createEventType(RecipeComponentConfigItemId.BATTERYCHECK, "SUMMARY_INFO_DEMO_TTS");

    // ====サマリ情報====
    /**
     * イベントデータ：サマリ情報 条件を満たす場合。
     */
    public static final String SUMMARY_INFO_YES = "1";

    /**
     * イベントデータ：サマリ情報 条件を満たさない場合。
     */
    public static final String SUMMARY_INFO_NO = "0";

}
