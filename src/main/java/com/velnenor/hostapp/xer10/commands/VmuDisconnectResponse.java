package com.velnenor.hostapp.xer10.commands;

import com.calterex.gaia.library.GaiaPacket;

/**
 * A GAIA_COMMAND_VMU_DISCONNECT_RESPONSE event is sent by GAIA to the
 * attached device to indicate disconnect result to VMU server.
 */
public class VmuDisconnectResponse extends BaseResponse {

    /**
     * Public constructor. The packet is passed unchanged to BaseResponse.
     */
    public VmuDisconnectResponse(GaiaPacket packet) {
        super(Type.VMU_DISCONNECT_RESPONSE, packet);
    }
}
