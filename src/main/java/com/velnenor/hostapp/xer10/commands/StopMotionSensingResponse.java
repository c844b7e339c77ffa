package com.velnenor.hostapp.xer10.commands;

import com.calterex.gaia.library.GaiaPacket;

/**
 * A GAIA_COMMAND_STOP_MOTION_SENSING_RESPONSE event is sent by GAIA to the
 * attached device to indicate the result of stopping motion sensing.
 */
public class StopMotionSensingResponse extends BaseResponse {

    /**
     * Package-private, like the other responses built from a received packet.
     */
    StopMotionSensingResponse(GaiaPacket packet) {
        super(Type.STOP_MOTION_SENSING_RESPONSE, packet);
    }
}
