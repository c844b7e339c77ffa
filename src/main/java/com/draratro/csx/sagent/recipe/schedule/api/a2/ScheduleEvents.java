/*
 * Defines the Schedule component's event type and option data key strings as constants. Each is
 * built once, at class load, by passing the SCHEDULE component id and a fixed name to EventUtils,
 * so every sender and receiver that uses a constant gets the same string. Type constants come from
 * createEventType, while key and value constants come from createOptionDataKey.
 */
package com.draratro.csx.sagent.recipe.schedule.api.a2;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.event.EventUtils;

/**
 * The definition of events used for Schedule Recipe and Schedule Recipe
 * component.
 * 
 */
public final class ScheduleEvents {

    // Event type
    /**
     * The event type of the message alarm.
     */
    public static final String NOTIFIED_MESSAGE_ALARM_TYPE = EventUtils.createEventType(RecipeComponentConfigItemId.SCHEDULE,
                                                               "NOTIFIED_MESSAGE_ALERT_TYPE");

    // EventData key
    /**
     * The option data key for the message alarm.
     */
    public static final String NOTIFIED_MESSAGE_ALARM_DATA_KEY = EventUtils.createOptionDataKey(RecipeComponentConfigItemId.SCHEDULE,
                                                                   "NOTIFIED_MESSAGE_ALART_DATA_KEY");

    /**
     * Event type whose name passed to EventUtils matches the constant's own name, as in each
     * constant below.
     */
    public static final String SUMMARY_INFO_READ_TYPE = EventUtils.createEventType(RecipeComponentConfigItemId.SCHEDULE,
                                                          "SUMMARY_INFO_READ_TYPE");

    /**
     * Option data key, built by the same createOptionDataKey call as the message alarm key above.
     */
    public static final String DEMO_SUMMARY_INFO_KEY = EventUtils.createOptionDataKey(RecipeComponentConfigItemId.SCHEDULE,
                                                         "DEMO_SUMMARY_INFO_KEY");

    public static final String IS_LAST_SPEAK_TODAY_KEY = EventUtils.createOptionDataKey(RecipeComponentConfigItemId.SCHEDULE,
                                                           "IS_LAST_SPEAK_TODAY_KEY");

    public static final String SUMMARY_INFO_LAST_ANSWER_TIME_KEY = EventUtils
                                                                   .createOptionDataKey(RecipeComponentConfigItemId.SCHEDULE,
                                                                     "SUMMARY_INFO_LAST_ANSWER_TIME_KEY");

    /**
     * The on and off values are built with createOptionDataKey rather than createEventType, so
     * they take the same string form as the option keys.
     */
    public static final String EVENT_VALUE_ON = EventUtils.createOptionDataKey(RecipeComponentConfigItemId.SCHEDULE,
                                                  "EVENT_VALUE_ON");

    public static final String EVENT_VALUE_OFF = EventUtils.createOptionDataKey(RecipeComponentConfigItemId.SCHEDULE,
                                                   "EVENT_VALUE_OFF");

    /**
     * Event type, built with createEventType like the summary read type above.
     */
    public static final String READ_NEXT_CALENDAR_EVENT_TYPE = EventUtils
            .createEventType(RecipeComponentConfigItemId.SCHEDULE, "READ_NEXT_CALENDAR_EVENT_TYPE");

}
