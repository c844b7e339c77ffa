package com.velnenor.hostapp.xer10.analytics.gagtm;

/**
 * Used for storing data for the Google Analytics and Google Tag Manager functionality.
 */
public class GaGtmData {

    // Category names
    /**
     * User action category.
     */
    public static final String EVENT_CATEGORY_USER_ACTION = "user_action";
    /**
     * Voice control category.
     */
    public static final String EVENT_CATEGORY_VOICE_CONTROL = "voice_control";
    /**
     * Anytime talk category.
     */
    public static final String EVENT_CATEGORY_ANYTIME_TALK = "anytime_talk";
    /**
     * Setting category.
     */
    public static final String EVENT_CATEGORY_SETTINGS = "settings";
    /**
     * Bluetooth category.
     */
    public static final String EVENT_CATEGORY_BLUETOOTH = "bluetooth";
    /**
     * Device category.
     */
    public static final String EVENT_CATEGORY_DEVICE = "device";
    // Value
    /**
     * Distribution value.
     */
    public static final long DISTRIBUTE_VALUE = 1;
    // Action names, Event
    /**
     * Wearing event action.
     */
    public static final String EVENT_ACTION_WEARING = "wearing";
    /**
     * Unwearing event action.
     */
    public static final String EVENT_ACTION_UNWEARING = "unwearing";
    /**
     * Battery care event action.
     */
    public static final String EVENT_ACTION_BATTERY_CARE = "battery_care";
    /**
     * Anytime talk active user event action.
     */
    public static final String EVENT_ACTION_ACTIVE_USER = "active_user";
    /**
     * Anytime talk inactive user event action.
     */
    public static final String EVENT_ACTION_INACTIVE_USER = "inactive_user";
    /**
     * Anytime talk member numbers event action.
     */
    public static final String EVENT_ACTION_ANYTIME_TALK_MEMBER_COUNT = "anytime_talk_member_count";
    /**
     * Anytime talk count week event action.
     */
    public static final String EVENT_ACTION_ANYTIME_TALK_COUNT_WEEK = "talk_count_week";
    /**
     * SMS reply mode setting event action.
     */
    public static final String EVENT_ACTION_SMS_REPLY_MODE = "sms_reply_mode";
    /**
     * Greeting message event action.
     */
    public static final String EVENT_ACTION_GREETING_MESSAGE = "greeting_msg";
    /**
     * Interaction style setting event action.
     */
    public static final String EVENT_ACTION_INTERACTION_STYLE = "interaction_style";
    /**
     * Notification voice setting event action.
     */
    public static final String EVENT_ACTION_VOICE_NOTIFICATION = "voice_notification";
    /**
     * Connect event action.
     */
    public static final String EVENT_ACTION_CONNECT = "connect";
    /**
     * Disconnect event action.
     */
    public static final String EVENT_ACTION_DISCONNECT = "disconnect";
    /**
     * Voice command event action.
     */
    public static final String EVENT_ACTION_VOICE_COMMAND = "voice_command";
    /**
     * Talk event action.
     */
    public static final String EVENT_ACTION_TALK = "talk";
    /**
     * Gesture event action.
     */
    public static final String EVENT_ACTION_GESTURE = "gesture";
    /**
     * Gesture (Anytime Talk) event action.
     */
    public static final String EVENT_ACTION_GESTURE_ANYTIME_TALK = "gesture_anytime_talk";
    /**
     * Gesture (Music control) event action.
     */
    public static final String EVENT_ACTION_GESTURE_PLAY_CONTROL = "gesture_play_control";
    /**
     * Gesture (Ring event) event action.
     */
    public static final String EVENT_ACTION_GESTURE_RING = "gesture_ring";
    /**
     * Gesture (Confirmation event) event action.
     */
    public static final String EVENT_ACTION_GESTURE_CONFIRM = "gesture_confirm";
    /**
     * Gesture (Cancel event) event action.
     */
    public static final String EVENT_ACTION_GESTURE_CANCEL = "gesture_cancel";
    /**
     * Short press event action.
     */
    public static final String EVENT_ACTION_SHORT_PRESS = "short_press";
    /**
     * Long press event action.
     */
    public static final String EVENT_ACTION_LONG_PRESS = "long_press";
    /**
     * CRASH trace event action.
     */
    public static final String EVENT_ACTION_CRASH = "crash";
    // Label names, Event
    /**
     * Active user label name.
     */
    public static final String EVENT_LABEL_ACTIVE_USER = "active_user";
    /**
     * Inactive user label name.
     */
    public static final String EVENT_LABEL_INACTIVE_USER = "inactive_user";
    /**
     * Anytime talk label name.
     */
    public static final String EVENT_LABEL_ANYTIME_TALK = "anytime_talk";
    /**
     * Google now (request) label name.
     */
    public static final String EVENT_LABEL_GOOGLE_NOW = "google_now";
    /**
     * Day time daily label name.
     */
    public static final String EVENT_LABEL_DATE_AND_TIME = "date_and_time";
    /**
     * News daily label name.
     */
    public static final String EVENT_LABEL_NEWS = "news";
    /**
     * Weather daily label name.
     */
    public static final String EVENT_LABEL_WEATHER = "weather";
    /**
     * Schedule events daily label name.
     */
    public static final String EVENT_LABEL_SCHEDULE_EVENTS = "schedule_events";
    /**
     * Read and reply daily label name.
     */
    public static final String EVENT_LABEL_READ_AND_REPLY = "read_and_reply";
    /**
     * Read only daily label name.
     */
    public static final String EVENT_LABEL_READ_ONLY = "read_only";
    /**
     * Play and pause music daily label name.
     */
    public static final String EVENT_LABEL_PLAY_AND_PAUSE_MUSIC = "play_and_pause_music";
    /**
     * Daily count label name.
     */
    public static final String EVENT_LABEL_DAILY_COUNT = "daily_count";
    /**
     * Morning greeting label name.
     */
    public static final String EVENT_LABEL_MORNING = "morning";
    /**
     * Noon greeting label name.
     */
    public static final String EVENT_LABEL_NOON = "noon";
    /**
     * Evening greeting label name.
     */
    public static final String EVENT_LABEL_EVENING = "evening";
    /**
     * Night greeting label name.
     */
    public static final String EVENT_LABEL_NIGHT = "night";
    /**
     * Midnight greeting label name.
     */
    public static final String EVENT_LABEL_MIDNIGHT = "midnight";
    /**
     * Early morning greeting label name.
     */
    public static final String EVENT_LABEL_EARLY_MORNING = "early_morning";
    /**
     * Setting on label name.
     */
    public static final String EVENT_LABEL_ON = "on";
    /**
     * Setting off label name.
     */
    public static final String EVENT_LABEL_OFF = "off";
    /**
     * Talk time week sum label name.
     */
    public static final String EVENT_LABEL_TALK_TIME_WEEK_SUM = "talk_time_week_sum";
    /**
     * Talk time in relay week sum label name.
     */
    public static final String EVENT_LABEL_TALK_IN_RELAY_WEEK_SUM = "talk_time_in_relay_week_sum";
    /**
     * Call to contact label name.
     */
    public static final String EVENT_LABEL_CALL = "call_to_contact";
    /**
     * Send SMS to contact label name.
     */
    public static final String EVENT_LABEL_SEND_SMS = "send_sms_to_contact";
    /**
     * Reply to message label name.
     */
    public static final String EVENT_LABEL_REPLY_TO_MESSAGE = "reply_to_message";
    /**
     * Total time label name.
     */
    public static final String EVENT_LABEL_TOTAL_TIME = "total_time";
    /**
     * Time of my talk label name.
     */
    public static final String EVENT_LABEL_TIME_MY_TALK = "time_my_talk";
    /**
     * Talk preparation time label name.
     */
    public static final String EVENT_LABEL_TIME_TALK_PREPARATION = "time_talk_preparation";
    /**
     * Start up message label name.
     */
    public static final String EVENT_LABEL_START_UP_MSG_OFF = "start_up_msg_off";
    /**
     * Polite label name.
     */
    public static final String EVENT_LABEL_POLITE = "polite";
    /**
     * Frank label name.
     */
    public static final String EVENT_LABEL_FRANK = "frank";
    /**
     * Spot label name.
     */
    public static final String EVENT_LABEL_SPOT = "spot";
    /**
     * New user label name.
     */
    public static final String EVENT_LABEL_NEW_USER = "new_user";
    /**
     * Opening greeting label name.
     */
    public static final String EVENT_LABEL_OPENING_GREETING = "opening_greeting";
    /**
     * Closing greeting label name.
     */
    public static final String EVENT_LABEL_CLOSING_GREETING = "closing_greeting";
    /**
     * Low battery alert label name.
     */
    public static final String EVENT_LABEL_LOW_BATTERY_ALERT = "low_battery_alert";
    /**
     * Unread text message label name.
     */
    public static final String EVENT_LABEL_UNREAD_TEXT_MESSAGE = "unread_text_message";
    /**
     * Upcoming calender event label name.
     */
    public static final String EVENT_LABEL_CALENDER_EVENT = "upcoming_calendar_event";
    /**
     * Missed calls label name.
     */
    public static final String EVENT_LABEL_MISSED_CALLS = "missed_calls";
    /**
     * Label name for values beyond the last distribution area.
     */
    public static final String EVENT_LABEL_AREA_MORE = "more";
    /**
     * Greeting message label name.
     */
    public static final String EVENT_LABEL_GREETING_MESSAGE = "greeting_message";
    /**
     * Detection count distribution label name.
     */
    public static final String EVENT_LABEL_DETECTED_COUNT = "detected_count";
    /**
     * Third party label name prefix.
     */
    public static final String EVENT_LABEL_3RD_PARTY_PREFIX = "3rd_party:";
    // Label names, Event(Basic distribution areas)
    /**
     * Basic distribution area 0 label name.
     */
    public static final String EVENT_LABEL_BASIC_DISTRIBUTION_AREA_0 = "0";
    /**
     * Basic distribution area 1 label name.
     */
    public static final String EVENT_LABEL_BASIC_DISTRIBUTION_AREA_1 = "1";
    /**
     * Basic distribution area 2 label name.
     */
    public static final String EVENT_LABEL_BASIC_DISTRIBUTION_AREA_2 = "2";
    /**
     * Basic distribution area 3 label name.
     */
    public static final String EVENT_LABEL_BASIC_DISTRIBUTION_AREA_3 = "3";
    /**
     * Basic distribution area 5 label name.
     */
    public static final String EVENT_LABEL_BASIC_DISTRIBUTION_AREA_5 = "5";
    /**
     * Basic distribution area 8 label name.
     */
    public static final String EVENT_LABEL_BASIC_DISTRIBUTION_AREA_8 = "8";
    /**
     * Basic distribution area 13 label name.
     */
    public static final String EVENT_LABEL_BASIC_DISTRIBUTION_AREA_13 = "13";
    /**
     * Basic distribution area 21 label name.
     */
    public static final String EVENT_LABEL_BASIC_DISTRIBUTION_AREA_21 = "21";
    /**
     * Basic distribution area 34 label name.
     */
    public static final String EVENT_LABEL_BASIC_DISTRIBUTION_AREA_34 = "34";
    // Label names, Event(Voice notification settings)
    /**
     * Voice notification application prefix label name.
     */
    public static final String EVENT_LABEL_VOICE_NOTIFICATION_APP_PREFIX = "app_pkg:";
    // Label names, Event(Anytime talk connection rate)
    /**
     * Anytime talk connection rate 0-49% label name.
     */
    public static final String EVENT_LABEL_ANYTIME_TALK_CONNECTION_RATE_49 = "0-49";
    /**
     * Anytime talk connection rate 50-59% label name.
     */
    public static final String EVENT_LABEL_ANYTIME_TALK_CONNECTION_RATE_59 = "50-59";
    /**
     * Anytime talk connection rate 60-69% label name.
     */
    public static final String EVENT_LABEL_ANYTIME_TALK_CONNECTION_RATE_69 = "60-69";
    /**
     * Anytime talk connection rate 70-79% label name.
     */
    public static final String EVENT_LABEL_ANYTIME_TALK_CONNECTION_RATE_79 = "70-79";
    /**
     * Anytime talk connection rate 80-89% label name.
     */
    public static final String EVENT_LABEL_ANYTIME_TALK_CONNECTION_RATE_89 = "80-89";
    /**
     * Anytime talk connection rate 90-93% label name.
     */
    public static final String EVENT_LABEL_ANYTIME_TALK_CONNECTION_RATE_93 = "90-93";
    /**
     * Anytime talk connection rate 94-97% label name.
     */
    public static final String EVENT_LABEL_ANYTIME_TALK_CONNECTION_RATE_97 = "94-97";
    /**
     * Anytime talk connection rate 98-100% label name.
     */
    public static final String EVENT_LABEL_ANYTIME_TALK_CONNECTION_RATE_100 = "98-100";

    // Basic distribution thresholds
    /**
     * 1st step distribution threshold. (0)
     */
    public static final int BASIC_DISTRIBUTION_THRESHOLD_0 = 0;
    /**
     * 2nd step distribution threshold. (1)
     */
    public static final int BASIC_DISTRIBUTION_THRESHOLD_1 = 1;
    /**
     * 3rd step distribution threshold. (2)
     */
    public static final int BASIC_DISTRIBUTION_THRESHOLD_2 = 2;
    /**
     * 4th step distribution threshold. (3)
     */
    public static final int BASIC_DISTRIBUTION_THRESHOLD_3 = 3;
    /**
     * 5th step distribution threshold. (5)
     */
    public static final int BASIC_DISTRIBUTION_THRESHOLD_5 = 5;
    /**
     * 6th step distribution threshold. (8)
     */
    public static final int BASIC_DISTRIBUTION_THRESHOLD_8 = 8;
    /**
     * 7th step distribution threshold. (13)
     */
    public static final int BASIC_DISTRIBUTION_THRESHOLD_13 = 13;
    /**
     * 8th step distribution threshold. (21)
     */
    public static final int BASIC_DISTRIBUTION_THRESHOLD_21 = 21;

    // Wearing time distribution areas
    /**
     * Wearing distribution area start. (0)
     */
    public static final int WEARING_DISTRIBUTION_AREA_0 = 0;
    /**
     * Wearing time 1st step distribution boundary. (3600000)
     */
    // 1 hour in milliseconds
    public static final int WEARING_TIME_DISTRIBUTION_AREA_1 = 3600000;
    /**
     * Wearing time 2nd step distribution boundary. (7200000)
     */
    // 2 hours in milliseconds
    public static final int WEARING_TIME_DISTRIBUTION_AREA_2 = 7200000;
    /**
     * Wearing time 3rd step distribution boundary. (10800000)
     */
    // 3 hours in milliseconds
    public static final int WEARING_TIME_DISTRIBUTION_AREA_3 = 10800000;
    /**
     * Wearing time 4th step distribution boundary. (18000000)
     */
    // 5 hours in milliseconds
    public static final int WEARING_TIME_DISTRIBUTION_AREA_5 = 18000000;
    /**
     * Wearing time 5th step distribution boundary. (28800000)
     */
    // 8 hours in milliseconds
    public static final int WEARING_TIME_DISTRIBUTION_AREA_8 = 28800000;
    /**
     * Wearing time 6th step distribution boundary. (46800000)
     */
    // 13 hours in milliseconds
    public static final int WEARING_TIME_DISTRIBUTION_AREA_13 = 46800000;

    // Talking count distribution areas
    /**
     * Talking count distribution area start. (0)
     */
    public static final int TALKING_COUNT_DISTRIBUTION_AREA_0 = 0;
    /**
     * Talking count 1st step distribution boundary. (1)
     */
    public static final int TALKING_COUNT_DISTRIBUTION_AREA_1 = 1;
    /**
     * Talking count 2nd step distribution boundary. (2)
     */
    public static final int TALKING_COUNT_DISTRIBUTION_AREA_2 = 2;
    /**
     * Talking count 3rd step distribution boundary. (3)
     */
    public static final int TALKING_COUNT_DISTRIBUTION_AREA_3 = 3;
    /**
     * Talking count 4th step distribution boundary. (5)
     */
    public static final int TALKING_COUNT_DISTRIBUTION_AREA_5 = 5;
    /**
     * Talking count 5th step distribution boundary. (8)
     */
    public static final int TALKING_COUNT_DISTRIBUTION_AREA_8 = 8;
    /**
     * Talking count 6th step distribution boundary. (13)
     */
    public static final int TALKING_COUNT_DISTRIBUTION_AREA_13 = 13;
    /**
     * Talking count 7th step distribution boundary. (21)
     */
    public static final int TALKING_COUNT_DISTRIBUTION_AREA_21 = 21;
    /**
     * Talking count 8th step distribution boundary. (34)
     */
    public static final int TALKING_COUNT_DISTRIBUTION_AREA_34 = 34;

    // Anytime talk connection rate distribution thresholds
    /**
     * Anytime talk connection 49% distribution threshold.
     */
    public static final int ANYTIME_TALK_CONNECTION_RATE_49 = 49;
    /**
     * Anytime talk connection 59% distribution threshold.
     */
    public static final int ANYTIME_TALK_CONNECTION_RATE_59 = 59;
    /**
     * Anytime talk connection 69% distribution threshold.
     */
    public static final int ANYTIME_TALK_CONNECTION_RATE_69 = 69;
    /**
     * Anytime talk connection 79% distribution threshold.
     */
    public static final int ANYTIME_TALK_CONNECTION_RATE_79 = 79;
    /**
     * Anytime talk connection 89% distribution threshold.
     */
    public static final int ANYTIME_TALK_CONNECTION_RATE_89 = 89;
    /**
     * Anytime talk connection 93% distribution threshold.
     */
    public static final int ANYTIME_TALK_CONNECTION_RATE_93 = 93;
    /**
     * Anytime talk connection 97% distribution threshold.
     */
    public static final int ANYTIME_TALK_CONNECTION_RATE_97 = 97;

    // Timing event variables
    /**
     * Voice interaction timing variable.
     */
    public static final String TIMING_VAR_VOICE_INTERACTION = "voice_interaction";
    /**
     * Anytime talk timing variable.
     */
    public static final String TIMING_VAR_TALK = "talk";

    /**
     * Build types an event is targeted at.
     */
    public enum TargetBuildType {
        /**
         * Debug only build.
         */
        DEBUG_ONLY,

        /**
         * Release only build.
         */
        RELEASE_ONLY,

        /**
         * All builds.
         */
        ALL
    }

    /**
     * Event type enumerator.
     */
    public enum Type {
        /**
         * Event type used for Google Analytics.
         */
        EVENT,

        /**
         * Timing type used for Google Analytics.
         */
        TIMING,

        /**
         * Event type forwarded to Google Tag Manager.
         */
        FORWARD_EVENT
    }

    /**
     * Set by a constructor. The subclasses pass TIMING, EVENT or FORWARD_EVENT, while the public
     * base constructors accept any value, null included.
     */
    private Type mType;
    /**
     * Meant to hold an EVENT_CATEGORY_* string, but any string, null included, is stored without a
     * check.
     */
    private String mCategory;
    /**
     * Stored as passed. Several label strings equal action strings, e.g. "active_user" and
     * "inactive_user", so a label alone does not show which constant set it.
     */
    private String mLabel;
    /**
     * A long, so a duration in milliseconds beyond int's 2147483647 (about 24.8 days) still fits.
     * The wearing-time boundaries are ints, the largest being 46800000 = 13 × 3600000, well inside
     * int range.
     */
    private long mValue;
    /**
     * The four-argument constructors here and in every subclass set DEBUG_ONLY. Only the
     * five-argument forms or the setter can choose RELEASE_ONLY or ALL.
     */
    private TargetBuildType mTargetBuildType;

    /**
     * Initializes the data object to store, targeted at debug builds only.
     *
     * @param type Type of event.
     * @param category Category data.
     * @param label Label data.
     * @param value Value data.
     */
    public GaGtmData(Type type, String category, String label, long value) {
        // Leaving out the target makes the event debug-only. Pass RELEASE_ONLY or ALL explicitly
        // for an event targeted at release builds.
        this(type, category, label, value, TargetBuildType.DEBUG_ONLY);
    }

    /**
     * Initializes the data object to store.
     * 
     * @param type Type of event.
     * @param category Category data.
     * @param label Label data.
     * @param value Value data.
     * @param targetBuildType Target build type.
     */
    public GaGtmData(Type type, String category, String label, long value,
            TargetBuildType targetBuildType) {
        // No argument is validated, and nulls are kept as given. Strings and enum values are
        // immutable, so storing the references needs no copy.
        mType = type;
        mCategory = category;
        mLabel = label;
        mValue = value;
        mTargetBuildType = targetBuildType;
    }

    /**
     * Gets the stored type value.
     * 
     * @return Type Stored type of event data. {@link Type}
     */
    public Type getType() {
        // For a subclass this is the type its constructor passed, unless setType replaced it
        // later.
        return mType;
    }

    /**
     * Sets which type of event to store.
     * 
     * @param type Type of event. {@link Type}
     */
    public void setType(Type type) {
        // Changes only the tag, not the object's class. Afterwards getType may disagree with the
        // subclass, e.g. a GaGtmTimingData reporting EVENT while still having no action field.
        mType = type;
    }

    /**
     * Gets the stored category value.
     * 
     * @return Category. {@link #EVENT_CATEGORY_USER_ACTION}
     */
    public String getCategory() {
        // Returned exactly as stored. It may be null, or any string rather than only an
        // EVENT_CATEGORY_* constant.
        return mCategory;
    }

    /**
     * Sets category data.
     * 
     * @param category Category. {@link #EVENT_CATEGORY_USER_ACTION}
     */
    public void setCategory(String category) {
        // Any string is accepted. The linked constant is one of the six EVENT_CATEGORY_* values.
        mCategory = category;
    }

    /**
     * Gets the stored label value.
     * 
     * @return Label.
     */
    public String getLabel() {
        // Returned as stored, possibly null.
        return mLabel;
    }

    /**
     * Sets label value.
     * 
     * @param label Label.
     */
    public void setLabel(String label) {
        mLabel = label;
    }

    /**
     * Gets the stored value.
     * 
     * @return Value.
     */
    public long getValue() {
        // Zero is an ordinary stored value; there is no separate marker for an unset value.
        return mValue;
    }

    /**
     * Sets value data.
     * 
     * @param value Value.
     */
    public void setValue(long value) {
        // Accepts any long, negatives included. Nothing clamps it to a range.
        mValue = value;
    }

    /**
     * Gets the target build.
     * 
     * @return Target build type.
     */
    public TargetBuildType getTargetBuildType() {
        // Null only if a five-argument constructor or the setter was given null.
        return mTargetBuildType;
    }

    /**
     * Unlike the shorter constructors this applies no default, so passing null leaves the object
     * with no target build type.
     */
    public void setTargetBuildType(TargetBuildType targetBuildType) {
        mTargetBuildType = targetBuildType;
    }

    /**
     * Used for storing data for the Timing Event functionality.
     */
    public static class GaGtmTimingData extends GaGtmData {

        /**
         * Timing variable such as TIMING_VAR_VOICE_INTERACTION or TIMING_VAR_TALK. It is held only
         * here, so code holding a plain GaGtmData must cast to reach it.
         */
        private String mVar;

        /**
         * Initializes the data object to store.
         * 
         * @param category Category data.
         * @param var Variable data.
         * @param label Label data.
         * @param value Value data.
         */
        public GaGtmTimingData(String category, String var, String label, long value) {
            // Same debug-only default as the base class.
            this(category, var, label, value, TargetBuildType.DEBUG_ONLY);
        }

        /**
         * The type is not a parameter; every timing object starts as TIMING.
         */
        public GaGtmTimingData(String category, String var, String label, long value,
                TargetBuildType targetBuildType) {
            // Java requires the super call first. The base constructor only assigns fields, so
            // nothing reads mVar before the next line sets it.
            super(Type.TIMING, category, label, value, targetBuildType);
            mVar = var;
        }

        /**
         * Gets the stored variable data.
         * 
         * @return Var.
         */
        public String getVar() {
            // TIMING_VAR_TALK and EVENT_ACTION_TALK are both "talk", so the string alone does not
            // show whether it came from a timing or an event object.
            return mVar;
        }

        /**
         * Sets variable value.
         * 
         * @param var Variable.
         */
        public void setVar(String var) {
            mVar = var;
        }
    }

    /**
     * Used for storing data for the Event functionality.
     */
    public static class GaGtmEventData extends GaGtmData {
        /**
         * Action such as an EVENT_ACTION_* string. It is kept in this subclass rather than the
         * base, so timing objects have none.
         */
        private String mAction;

        /**
         * Initializes the data object to store.
         * 
         * @param category Category data.
         * @param action Action data.
         * @param label Label data.
         * @param value Value data.
         */
        public GaGtmEventData(String category, String action, String label, long value) {
            // Debug-only by default, like the other four-argument constructors.
            this(category, action, label, value, TargetBuildType.DEBUG_ONLY);
        }

        public GaGtmEventData(String category, String action, String label, long value,
                TargetBuildType targetBuildType) {
            // Always starts as EVENT; the type can change only through setType afterwards.
            super(Type.EVENT, category, label, value, targetBuildType);
            mAction = action;
        }

        /**
         * Gets the stored action.
         * 
         * @return Action. {@link #EVENT_ACTION_WEARING}
         */
        public String getAction() {
            return mAction;
        }

        /**
         * Sets action to store.
         * 
         * @param action Action. {@link #EVENT_ACTION_WEARING}
         */
        public void setAction(String action) {
            mAction = action;
        }
    }

    /**
     * Used for storing data for the Forward Event functionality.
     */
    public static class GaGtmForwardEventData extends GaGtmData {
        /**
         * A separate field from GaGtmEventData's action. This class extends GaGtmData directly, so
         * a forward event is never an instance of GaGtmEventData and has to be handled on its own.
         */
        private String mAction;

        /**
         * Initializes the data object to store.
         * 
         * @param category Category data.
         * @param action Action data.
         * @param label Label data.
         * @param value Value data.
         */
        public GaGtmForwardEventData(String category, String action, String label, long value) {
            // Debug-only by default, like the other four-argument constructors.
            this(category, action, label, value, TargetBuildType.DEBUG_ONLY);
        }

        public GaGtmForwardEventData(String category, String action, String label, long value,
                TargetBuildType targetBuildType) {
            // Same fields as GaGtmEventData but tagged FORWARD_EVENT, which the Type enum marks as
            // forwarded to Google Tag Manager.
            super(Type.FORWARD_EVENT, category, label, value, targetBuildType);
            mAction = action;
        }

        /**
         * Gets the stored action.
         * 
         * @return Action. {@link #EVENT_ACTION_WEARING}
         */
        public String getAction() {
            return mAction;
        }

        /**
         * Sets action to store.
         * 
         * @param aAction Action. {@link #EVENT_ACTION_WEARING}
         */
        public void setAction(String aAction) {
            mAction = aAction;
        }
    }
}
