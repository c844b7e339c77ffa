package com.velnenor.hostapp.xer10.commands;

import com.calterex.gaia.library.GaiaPacket;

/**
 * A GAIA_COMMAND_START_MOTION_SENSING_RESPONSE event is sent by GAIA to the
 * attached device to indicate the result of starting motion sensing.
 */
public class StartMotionSensingResponse extends BaseResponse {

    /**
     * Package-private. The packet goes to BaseResponse together with this response type.
     */
    StartMotionSensingResponse(GaiaPacket packet) {
        super(Type.START_MOTION_SENSING_RESPONSE, packet);
    }
}
