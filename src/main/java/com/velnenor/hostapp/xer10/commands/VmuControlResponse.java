package com.velnenor.hostapp.xer10.commands;

import com.calterex.gaia.library.GaiaPacket;

/**
 * A GAIA_COMMAND_VMU_CONTROL_RESPONSE event is sent by GAIA to the
 * attached device to indicate send result on VMU.
 */
public class VmuControlResponse extends BaseResponse {

    /**
     * Public constructor, so it can be built outside this package.
     */
    public VmuControlResponse(GaiaPacket packet) {
        super(Type.VMU_CONTROL_RESPONSE, packet);
    }
}
