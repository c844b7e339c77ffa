/*
 * Constants for the event types and option keys used with EventBuilder and Event. Types are plain
 * names such as "INCOMING_CALL", and keys carry the "ADDITIONAL_" prefix, as in
 * "ADDITIONAL_INCOMING_CALL_PHONE_NUMBER".
 */
package com.draratro.csx.sagent.recipe.common.api.event;

public final class Events {

    /**
     * サンプル
     */
    public static final String SAMPLE_TYPE = EventUtils.createEventType("SAMPLE");

    /**
     * サンプル用
     */
    public static final String SAMPLE_DATA_KEY = EventUtils.createOptionDataKey("SAMPLE_DATA");

    public static final String INCOMING_CALL_TYPE = EventUtils.createEventType("INCOMING_CALL");

    public static final String INCOMING_CALL_PHONE_NUMBER_KEY = EventUtils.createOptionDataKey("INCOMING_CALL_PHONE_NUMBER");

    public static final String NOTIFICATION_ID_KEY = EventUtils.createOptionDataKey("NOTIFICATION_ID_KEY");

    private Events() {

    }
}
