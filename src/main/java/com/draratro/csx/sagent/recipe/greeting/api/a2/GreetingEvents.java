/*
 * Defines the event-type strings for the greeting component, each built by
 * EventUtils.createEventType from RecipeComponentConfigItemId.GREETING and a name, plus two flag
 * values.
 */
package com.draratro.csx.sagent.recipe.greeting.api.a2;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.event.EventUtils;

public class GreetingEvents {
    // グリーティングスロット情報のタイプ.
    public static final String SUMMARY_INFO_GREETING_TYPE = EventUtils.createEventType(RecipeComponentConfigItemId.GREETING, "SUMMARY_INFO_GREETING_TYPE");
    /**
     * Each name passed in repeats its own constant's name; keep that pairing when adding a type so
     * the field and its string stay matched.
     */
    public static final String SUMMARY_INFO_GREETING_BEGIN_TYPE = EventUtils.createEventType(RecipeComponentConfigItemId.GREETING, "SUMMARY_INFO_GREETING_BEGIN_TYPE");
    public static final String SUMMARY_INFO_GREETING_END_TYPE = EventUtils.createEventType(RecipeComponentConfigItemId.GREETING, "SUMMARY_INFO_GREETING_END_TYPE");
    public static final String SUMMARY_INFO_DEMO_TTS = EventUtils.createEventType(RecipeComponentConfigItemId.GREETING, "SUMMARY_INFO_DEMO_TTS");
    public static final String SUMMARY_INFO_LAST_SPEAK_TODAY_TYPE = EventUtils.createEventType(RecipeComponentConfigItemId.GREETING, "SUMMARY_INFO_LAST_SPEAK_TODAY_TYPE");
    public static final String SUMMARY_INFO_OWNER_NAME_TYPE = EventUtils.createEventType(RecipeComponentConfigItemId.GREETING, "SUMMARY_INFO_OWNER_NAME_TYPE");

    //議事録表示設定.
    public static final String SUMMARY_INFO_NO = "0";
    /**
     * The flags are the strings "0" and "1", not booleans, so a check must compare strings.
     */
    public static final String SUMMARY_INFO_YES = "1";

}
