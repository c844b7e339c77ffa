package com.draratro.csx.sagent.recipe.communication.api.a2;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.event.EventUtils;

/**
 * Event types and option data keys for the COMMUNICATION component. Each value is built by
 * EventUtils from the component and the literal. Renaming a Java constant is free, but changing a
 * literal changes the value that senders and handlers must match. Some literals differ from their
 * constant names, such as "NOTIFIED_MESSAGE_READ_BODY_ONLY_TYPE" and "SUMMARY_INFO_SMS_READ", and
 * they must stay as written. EVENT_VALUE_ON and EVENT_VALUE_OFF are option values for
 * DEMO_SUMMARY_INFO_KEY, yet they are built with createOptionDataKey, so they share the key
 * format.
 */
public final class CommunicationEvents {

    /**
     * Event type for reading a notified message.
     */
    public static final String NOTIFIED_MESSAGE_READ_TYPE = EventUtils.createEventType(
            RecipeComponentConfigItemId.COMMUNICATION, "NOTIFIED_MESSAGE_READ_TYPE");

    /**
     * Event type for replying to a notified message.
     */
    public static final String NOTIFIED_MESSAGE_REPLY_TYPE = EventUtils.createEventType(
            RecipeComponentConfigItemId.COMMUNICATION, "NOTIFIED_MESSAGE_REPLY_TYPE");

    /**
     * Option data key for the notified message to read.
     */
    public static final String NOTIFIED_MESSAGE_READ_DATA_KEY = EventUtils.createOptionDataKey(
            RecipeComponentConfigItemId.COMMUNICATION, "NOTIFIED_MESSAGE_READ_DATA_KEY");

    /**
     * Option data key for reading out only the message body.
     */
    public static final String NOTIFIED_MESSAGE_READ_BODY_ONLY_KEY = EventUtils
            .createOptionDataKey(RecipeComponentConfigItemId.COMMUNICATION,
                    "NOTIFIED_MESSAGE_READ_BODY_ONLY_TYPE");

    /**
     * Event type for a phone call.
     */
    public static final String PHONE_CALL_TYPE = EventUtils.createEventType(
            RecipeComponentConfigItemId.COMMUNICATION, "PHONE_CALL_TYPE");

    /**
     * Event type for sending an SMS.
     */
    public static final String MESSAGE_SEND_SMS_TYPE = EventUtils.createEventType(
            RecipeComponentConfigItemId.COMMUNICATION, "MESSAGE_SEND_SMS_TYPE");

    /**
     * Option data key for the phone number.
     */
    public static final String PHONE_NUMBER_KEY = EventUtils.createOptionDataKey(
            RecipeComponentConfigItemId.COMMUNICATION, "PHONE_NUMBER_KEY");

    /**
     * Option data key for the phone call confirmation.
     */
    public static final String PHONE_CALL_CONFIRM_KEY = EventUtils.createOptionDataKey(
            RecipeComponentConfigItemId.COMMUNICATION, "PHONE_CALL_CONFIRM_KEY");

    /**
     * Option data key for the SMS send confirmation.
     */
    public static final String MESSAGE_SEND_SMS_CONFIRM_KEY = EventUtils
            .createOptionDataKey(RecipeComponentConfigItemId.COMMUNICATION,
                    "MESSAGE_SEND_SMS_CONFIRM_KEY");

    /**
     * Option data key for the time the last message was sent.
     */
    public static final String LAST_MSG_SEND_TIME_KEY = EventUtils.createOptionDataKey(
            RecipeComponentConfigItemId.COMMUNICATION, "LAST_MSG_SEND_TIME_KEY");

    /**
     * Option data key for the name the last message was sent to.
     */
    public static final String LAST_MSG_SEND_TO_NAME_KEY = EventUtils.createOptionDataKey(
            RecipeComponentConfigItemId.COMMUNICATION, "LAST_MSG_SEND_TO_NAME_KEY");

    /**
     * Event type for reading SMS in summary info.
     */
    public static final String SUMMARY_INFO_READ_SMS_TYPE = EventUtils.createEventType(
            RecipeComponentConfigItemId.COMMUNICATION, "SUMMARY_INFO_SMS_READ");

    /**
     * Event type for checking missed calls in summary info.
     */
    public static final String SUMMARY_INFO_CHECK_MISSED_CALL_TYPE = EventUtils
            .createEventType(RecipeComponentConfigItemId.COMMUNICATION,
                    "SUMMARY_INFO_CHECK_MISSED_CALL");

    /**
     * Option data key for the summary info demo.
     */
    public static final String DEMO_SUMMARY_INFO_KEY = EventUtils
            .createOptionDataKey(RecipeComponentConfigItemId.COMMUNICATION, "SUMMARY_INFO_DEMO");

    /**
     * SUMMARY_INFO_DEMO event value.
     */
    public static final String EVENT_VALUE_ON = EventUtils.createOptionDataKey(
            RecipeComponentConfigItemId.COMMUNICATION, "EVENT_VALUE_ON");

    /**
     * SUMMARY_INFO_DEMO event value.
     */
    public static final String EVENT_VALUE_OFF = EventUtils.createOptionDataKey(
            RecipeComponentConfigItemId.COMMUNICATION, "EVENT_VALUE_OFF");
}
