package com.velnenor.hostapp.xer10.commands;

import com.calterex.gaia.library.Gaia;
import com.calterex.gaia.library.GaiaPacket;

/**
 * The Class represent a command with CancelEventResponse response from device.
 */
public class CancelEventResponse extends BaseResponse {


    private static final int OFFSET_EVENT_ID = 1;

    private final Gaia.EventId mEventId;


    /**
     * The event id comes from the single byte at offset 1, whatever the status.
     */
    CancelEventResponse(GaiaPacket packet) {
        super(Type.CANCEL_EVENT_RESPONSE, packet);
        // The result is whatever Gaia.EventId.valueOf returns for that byte.
        mEventId = Gaia.EventId.valueOf(packet.getByte(OFFSET_EVENT_ID));
    }

    /**
     * Return id of unregistered event.
     */
    public Gaia.EventId getEventId() {
        return mEventId;
    }

}
