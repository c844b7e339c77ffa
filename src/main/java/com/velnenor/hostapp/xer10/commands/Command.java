/*
 * Common base for every request, response and event object. Each subclass passes its Type constant
 * to the constructor, which is the only place the type is set, and getType returns it. The two
 * toString forms build a shared "GestureType=..." prefix that subclasses extend with their own
 * detail.
 */
package com.velnenor.hostapp.xer10.commands;

/**
 * Base class for each command.
 */
public abstract class Command {

    /**
     * Most request kinds have a matching response kind, but DISCONNECT_REQUEST has none. The last
     * five entries are events that have no matching request.
     */
    public enum Type {
        BATTERY_LEVEL_REQUEST(),
        BATTERY_LEVEL_RESPONSE(),
        CANCEL_EVENT_REQUEST(),
        CANCEL_EVENT_RESPONSE(),
        DISCONNECT_REQUEST(),
        EVENT_REGISTRATION_REQUEST(),
        EVENT_REGISTRATION_RESPONSE(),
        APPLICATION_VERSION_REQUEST(),
        APPLICATION_VERSION_RESPONSE(),
        SET_AUDIO_PROMPT_LANGUAGE_REQUEST(),
        SET_AUDIO_PROMPT_LANGUAGE_RESPONSE(),
        START_MOTION_SENSING_REQUEST(),
        START_MOTION_SENSING_RESPONSE(),
        STOP_MOTION_SENSING_REQUEST(),
        STOP_MOTION_SENSING_RESPONSE(),
        GET_WEARING_STATUS_REQUEST(),
        GET_WEARING_STATUS_RESPONSE(),
        POWER_OFF_REQUEST(),
        POWER_OFF_RESPONSE(),
        ALERT_EVENT_REQUEST(),
        ALERT_EVENT_RESPONSE(),
        DEVICE_RESET_REQUEST(),
        DEVICE_RESET_RESPONSE(),
        SET_CARING_CHARGE_REQUEST(),
        SET_CARING_CHARGE_RESPONSE(),
        GET_CARING_CHARGE_REQUEST(),
        GET_CARING_CHARGE_RESPONSE(),
        OVERRIDE_CVC_MIC_GAIN_REQUEST(),
        OVERRIDE_CVC_MIC_GAIN_RESPONSE(),
        VMU_CONNECT_REQUEST(),
        VMU_CONNECT_RESPONSE(),
        VMU_DISCONNECT_REQUEST(),
        VMU_DISCONNECT_RESPONSE(),
        VMU_CONTROL_REQUEST(),
        VMU_CONTROL_RESPONSE(),
        GET_LAST_CRASH_REASON_REQUEST(),
        GET_LAST_CRASH_REASON_RESPONSE(),
        LOW_BATTERY_EVENT(),
        CHARGER_CONNECTION_EVENT(),
        USER_ACTION_EVENT(),
        MOTION_SENSOR_DATA_EVENT(),
        VMU_PACKET_EVENT()

    }

    private Type mType;

    /**
     * Creates new command
     * @param type type of command
     */
    public Command(final Type type) {
        mType = type;
    }

    public Type getType() {
        return mType;
    }

    @Override
    public String toString() {
        return String.format("GestureType=%s", mType);
    }

    /**
     * Joins the type prefix and the caller's formatted detail with ", ". For example, a
     * PowerOffResponse whose status succeeded prints "GestureType=POWER_OFF_RESPONSE,
     * Succeed:true".
     */
    protected String toString(final String pattern, final Object... args) {
        return String.format("GestureType=%s", mType) + ", " + String.format(pattern, args);
    }

}
