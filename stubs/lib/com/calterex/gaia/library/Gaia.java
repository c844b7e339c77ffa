/*
 * Stand-in for the headset maker's GAIA library (com.calterex.gaia.library), which is not
 * published on any package registry. Written from this app's callers only: the command and event
 * codes the app sends and reads.
 */
package com.calterex.gaia.library;

/**
 * GAIA protocol constants used by the app.
 */
public final class Gaia {

    /** Vendor id of the standard commands. */
    public static final int VENDOR_STANDARD = 0x000A;

    /** Bit set in the command id of an acknowledgement. */
    public static final int ACKNOWLEDGMENT_MASK = 0x8000;

    public static final int COMMAND_GET_APPLICATION_VERSION = 0x0304;
    public static final int COMMAND_GET_CURRENT_BATTERY_LEVEL = 0x0302;
    public static final int COMMAND_REGISTER_NOTIFICATION = 0x4001;
    public static final int COMMAND_CANCEL_NOTIFICATION = 0x4002;
    public static final int COMMAND_EVENT_NOTIFICATION = 0x4003;

    private Gaia() {
    }

    /**
     * Events a device reports after registration; the id is the event's byte on the wire.
     */
    public enum EventId {
        BATTERY_LOW_THRESHOLD(0x03),
        CHARGER_CONNECTION(0x09),
        USER_ACTION(0x0B),
        VMU_PACKET(0x12),
        MOTION_SENSOR_DATA(0x20);

        private final int mId;

        EventId(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }

        /**
         * @return the event with this id (low byte), or null if there is none.
         */
        public static EventId valueOf(int id) {
            for (EventId event : values()) {
                if (event.mId == (id & 0xFF)) {
                    return event;
                }
            }
            return null;
        }
    }

    /**
     * Status byte that starts the payload of an acknowledgement.
     */
    public enum Status {
        SUCCESS(0x00),
        NOT_SUPPORTED(0x01),
        INVALID_PARAMETER(0x05);

        private final int mValue;

        Status(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * @return the status with this value (low byte), or null if there is none.
         */
        public static Status valueOf(int value) {
            for (Status status : values()) {
                if (status.mValue == (value & 0xFF)) {
                    return status;
                }
            }
            return null;
        }
    }
}
