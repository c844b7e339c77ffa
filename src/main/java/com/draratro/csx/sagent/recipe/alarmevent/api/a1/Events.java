/*
 * Gathers the string constants the alarm event recipe uses to name its event type, the functions
 * it can read, and the keys of its option data.
 */
package com.draratro.csx.sagent.recipe.alarmevent.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.event.EventUtils;

public final class Events implements Transportable {

    public static final String SEPARATER = ":";

    /**
     * Built through EventUtils with the ALARMEVENT id, unlike the plain string constants below.
     */
    public static final String STOP_ALARM_TYPE = EventUtils.createEventType(RecipeComponentConfigItemId.ALARMEVENT, "STOP_ALARM");

    public static final String READ_WEATHER = "READ_WEATHER";
    public static final String READ_SCHEDULE = "READ_SCHEDULE";

    public static final String WEATHER_LOCATION_KEY = "WEATHER_LOCATION_KEY";
    public static final String WEATHER_INFO_KEY = "WEATHER_INFO_KEY";
    public static final String USER_NAME_KEY = "USER_NAME_KEY";
    /**
     * The constant's name and its value differ, so raw data holds UTTERANCE_KEY, not
     * UTTERANCE_OPTION_KEY.
     */
    public static final String UTTERANCE_OPTION_KEY = "UTTERANCE_KEY";
    public static final String UTTERANCE_NONE = "UTTERANCE_NONE";
    public static final String READ_SETTING_KEY = EventUtils.createOptionDataKey(RecipeComponentConfigItemId.ALARMEVENT, "READ_SETTING");
    public static final String EVENT_ID_KEY = "EVENT_ID_KEY";
    public static final String LOOKAHEAD_TIME_KEY = "LOOKAHEAD_TIME_KEY";

    /**
     * Reuses the two function names above, so changing either value changes this list as well.
     */
    public static final String[] FUNCTION_LIST = { READ_SCHEDULE, READ_WEATHER };
}
