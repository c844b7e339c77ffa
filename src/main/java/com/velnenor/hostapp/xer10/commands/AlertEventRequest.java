/*
 * Carries a single 16-bit alert code for an alert event request. The public constants are codes
 * callers can pass, but the constructor stores any short as given without checking it against
 * them.
 */
package com.velnenor.hostapp.xer10.commands;

/**
 * Class represent a command with AlertEventRequest for appropriate responses.
 */
public class AlertEventRequest extends Command {

    public static final short EVENT_CUE_STATUS = (short) 0x40BA;
    public static final short EVENT_FIND_DEVICE_ALERT = (short) 0x40B8;
    public static final short EVENT_STOP_LOOP = (short) 0x40C1;

    public static final short REACTION_TO_THE_CALL_ANSWER = (short) 0x4008;
    public static final short REACTION_TO_THE_CALL_REJECT = (short) 0x4009;

    public static final short EVENT_VOICE_CONTROL_ONGOING_STATUS = (short) 0x40BB;

    private final short mCode;

    public AlertEventRequest(short code) {
        super(Type.ALERT_EVENT_REQUEST);
        mCode = code;
    }

    public short getCode() {
        return mCode;
    }

}
