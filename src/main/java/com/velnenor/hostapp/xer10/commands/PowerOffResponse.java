package com.velnenor.hostapp.xer10.commands;

import com.calterex.gaia.library.GaiaPacket;

/**
 * The Class represent a command with PowerOffResponse response from device.
 */
public class PowerOffResponse extends BaseResponse {


    /**
     * Only the status is kept, and it is read through isSucceed().
     */
    PowerOffResponse(GaiaPacket packet) {
        super(Type.POWER_OFF_RESPONSE, packet);
    }
}
