package com.velnenor.hostapp.xer10.commands;

import com.calterex.gaia.library.Gaia;
import com.calterex.gaia.library.GaiaPacket;

/**
 * The Class represent a command with EventRegistrationResponse response from device.
 */
public class EventRegistrationResponse extends BaseResponse {


    private static final int OFFSET_EVENT_ID = 1;

    private final Gaia.EventId mEventId;


    /**
     * Package-private. The event id comes from the byte at offset 1, whatever the status.
     */
    EventRegistrationResponse(GaiaPacket packet) {
        super(Type.EVENT_REGISTRATION_RESPONSE, packet);
        // The result is whatever Gaia.EventId.valueOf gives for that byte.
        mEventId = Gaia.EventId.valueOf(packet.getByte(OFFSET_EVENT_ID));
    }

    /**
     * Return id of registered event.
     */
    public Gaia.EventId getEventId() {
        return mEventId;
    }


}
