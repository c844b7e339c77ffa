package com.draratro.csx.sagent.recipe.schedule.api.a4;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.event.EventUtils;

/**
 * Defines types and keys of events for schedule which are on the Event bus.
 *
 */
public final class ScheduleEvents {

    /**
    * The key used by intents to notify an incoming calendar notification.
    *
    */
    public static final String NOTIFIED_MESSAGE_ALARM_TYPE = EventUtils.createEventType(
            RecipeComponentConfigItemId.SCHEDULE, "NOTIFIED_MESSAGE_ALERT_TYPE");

   /**
    * Represents the key of option data bundled in an intent which has the String data.
    *
    */
    public static final String NOTIFIED_MESSAGE_ALARM_DATA_KEY = EventUtils.createOptionDataKey(
            RecipeComponentConfigItemId.SCHEDULE, "NOTIFIED_MESSAGE_ALART_DATA_KEY");

    /**
    * Represents the Event type that triggers to read the schedule information.
    *
    */
    public static final String SUMMARY_INFO_READ_TYPE = EventUtils.createEventType(
            RecipeComponentConfigItemId.SCHEDULE, "SUMMARY_INFO_READ_TYPE");

    /**
    * Represents the key of option data bundled in an intent that indicates to build summary info for demo.
    *
    */
    public static final String DEMO_SUMMARY_INFO_KEY = EventUtils.createOptionDataKey(
            RecipeComponentConfigItemId.SCHEDULE, "DEMO_SUMMARY_INFO_KEY");

    /**
    * Intent key for bool data.
    * It indicates whether SpeakTodayRecipe has spoken before midnight or not.
    *
    */
    public static final String IS_LAST_SPEAK_TODAY_KEY = EventUtils
            .createOptionDataKey(RecipeComponentConfigItemId.SCHEDULE,
                    "IS_LAST_SPEAK_TODAY_KEY");
    /**
    * Represents the key of option data for the last answer time or day.
    *
    */
    public static final String SUMMARY_INFO_LAST_ANSWER_TIME_KEY = EventUtils.createOptionDataKey(
            RecipeComponentConfigItemId.SCHEDULE, "SUMMARY_INFO_LAST_ANSWER_TIME_KEY");

    /**
    * Represents the key of option data bundled in an intent which has the String data
    * and represents such on event.
    * This constant should to be used for its values only.
    *
    */
    public static final String EVENT_VALUE_ON = EventUtils.createOptionDataKey(
            RecipeComponentConfigItemId.SCHEDULE, "EVENT_VALUE_ON");

    /**
    * Represents the key of option data bundled in an intent which has the String data
    * and represents such off event.
    * This constant should to be used for its values only.
    *
    */
    public static final String EVENT_VALUE_OFF = EventUtils.createOptionDataKey(
            RecipeComponentConfigItemId.SCHEDULE, "EVENT_VALUE_OFF");

    /**
    * Event type that triggers to read the next calendar event. Called after the schedule repetition is done. <bf>
    * <bf>
    * For example, when a user taps on the first event and listens to the repetition content and then
    * wants to listen to the next event, the next event description reading begins after the current repetition is done.
    *
    */
    public static final String READ_NEXT_CALENDAR_EVENT_TYPE = EventUtils
            .createEventType(RecipeComponentConfigItemId.SCHEDULE,
                    "READ_NEXT_CALENDAR_EVENT_TYPE");
}
