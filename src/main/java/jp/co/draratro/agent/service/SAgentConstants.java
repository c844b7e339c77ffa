package jp.co.draratro.agent.service;

/**
 * These constants may be referred by client applications.
 * CAUTION: Do not remove or change the value of the
 * constants unless all client applications are modified.
 * If you need to change values, consider the compatibility.
 *
 */
public class SAgentConstants {

    public static class Intents {
        public static final String SERVICE_NAME = "jp.co.draratro.agent.service.SAgentExternalService";

    }

    /**
     * Extras used in Intent from client to Agent.
     *
     */
    public static class ClientEvents {

        /*
         * Event type. One of the TYPE_* values below.
         */
        public static final String EXTRA_EVENT_TYPE = "event_type";
        public static final int TYPE_BATTERY_CHECK_RESPONSE = 1;
        public static final int TYPE_ACCESSORY_STATUS_CHANGED = 2;
        public static final int TYPE_GREETING_REQUEST = 3;
        public static final int TYPE_START_VOICE_COMMAND_REQUEST = 4;
        public static final int TYPE_CANCEL_VOICE_COMMAND_REQUEST = 5;
        public static final int TYPE_CONFIRMATION_REACTION = 6;
        public static final int TYPE_FREE_WORD_COMMAND_REQUEST = 7;
        public static final int TYPE_READ_NEXT_CALENDAR_EVENT = 8;
        public static final int TYPE_SEND_SMS = 9;
        public static final int TYPE_MAKE_CALL = 10;
        public static final int TYPE_CLEAR_GOOGLE_ANALYTICS_DATA = 11;
        public static final int TYPE_MESSAGE_REPLY = 12;
        public static final int TYPE_CHECK_NEW_VERSION_AVAILABLE = 13;

        /*
         * TYPE_BATTERY_CHECK_RESPONSE
         * Value type is Integer. Value is percentage of the battery amount.
         */
        public static final String EXTRA_BATTERY_LEVEL = "battery_level";

        /*
         * Value type is Boolean. Set true if charger is plugged, else false.
         */
        public static final String EXTRA_CHARGER_CONNECTION = "charger_connection";

        /*
         * TYPE_ACCESSORY_STATUS_CHANGED
         * Value type is Integer. Contents are :
         *   AccessoryStatus.READY
         *   AccessoryStatus.NOT_READY
         */
        public static final String EXTRA_ACCESSORY_STATUS = "accessory_status";

        /*
         * TYPE_START_VOICE_COMMAND_REQUEST
         * If set true, a greeting message is read by voice at the beginning
         * of the voice command session.
         */
        public static final String EXTRA_GREETING_MESSAGE_FORCE_READ = "greeting_message_force_read";

        /*
         * TYPE_START_VOICE_COMMAND_REQUEST
         * Value is Integer, where multiple GreetingMessageFlags settings may be OR'ed together.
         */
        public static final String EXTRA_GREETING_MESSAGE_FLAGS = "greeting_message_flags";

        /*
         * TYPE_CONFIRMATION_REACTION
         * Value is Integer.
         * 0 : neutral, 1 : positive, 2 : negative
         */
        public static final String EXTRA_REACTION = "reaction";

        /*
         * TYPE_START_VOICE_COMMAND_REQUEST
         *   Set this flag to true when the voice command is started in OOBE mode.
         */
        public static final String EXTRA_IS_OOBE = "is_oobe_mode";

        public static final String EXTRA_FREE_WORD = "free_word";

        /**
         * TYPE_CANCEL_VOICE_COMMAND_REQUEST
         * Set true if dismissing this dialog means cancelling the all SmartEar commands
         */
        public static final String EXTRA_USER_CONFIRM = "user_confirm";

        /**
         * TYPE_SEND_SMS
         * The phone number of message sender.
         */
        public static final String EXTRA_PHONE_NUMBER = "phone_number";
    }

    /**
     * Extras used in Intent from the SmartEar Agent to Client.
     *
     */
    public static class SAgentEvents {

        /*
         * Event type. One of the TYPE_* values below.
         */
        public static final String EXTRA_COMMAND_TYPE = "command_type";
        public static final int TYPE_BATTERY_CHECK_REQUEST = 1;
        public static final int TYPE_VOICE_INTERACTION_STATE_CHANGED = 2;
        public static final int TYPE_CONFIRMATION_INTERACTION_STATE_CHANGED = 3;

        /*
         * TYPE_VOICE_INTERACTION_STATE_CHANGED
         */
        public static final String EXTRA_IS_ACTIVE = "is_active";
    }

    /*
     * Value for ClientEvents.EXTRA_ACCESSORY_STATUS
     */
    public static class AccessoryStatus {

        public static final int NOT_READY = 0;
        public static final int READY = 1;

    }

    /*
     * Value for ClientEvents.EXTRA_REACTION
     */
    public static class Confirmation {
        public static final int NEUTRAL = 0;
        public static final int POSITIVE = 1;
        public static final int NEGATIVE = 2;
    }

    /*
     * Bit mask values for ClientEvents.EXTRA_GREETING_MESSAGE_FLAGS
     */
    public static class GreetingMessageFlags {

        public static final int TIME = 0X01;
        public static final int WEATHER = 0X02;
        public static final int BATTERY_LEVEL = 0X04;
        public static final int CALENDAR_EVENT = 0X08;
        public static final int TRAIN_TRAFFIC = 0X10;
        public static final int CAR_TRAFFIC = 0X20;
        public static final int GREETING_AT_BEGIN = 0X40;
        public static final int GREETING_AT_END = 0X80;
        public static final int GREETING_MISSED_CALL = 0X100;
        public static final int GREETING_MISSED_SMS = 0X200;
        public static final int GREETING_NEWS = 0X400;
    }
}
