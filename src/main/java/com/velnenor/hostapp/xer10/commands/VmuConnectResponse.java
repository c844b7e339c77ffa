package com.velnenor.hostapp.xer10.commands;

import com.calterex.gaia.library.GaiaPacket;

/**
 * A GAIA_COMMAND_VMU_CONNECT_RESPONSE event is sent by GAIA to the
 * attached device to indicate connect result to VMU server.
 */
public class VmuConnectResponse extends BaseResponse {

    /**
     * Public, unlike several other responses here, so code outside this package can build it.
     */
    public VmuConnectResponse(GaiaPacket packet) {
        super(Type.VMU_CONNECT_RESPONSE, packet);
    }
}
