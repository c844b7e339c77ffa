package com.velnenor.hostapp.xer10.commands;

import com.calterex.gaia.library.GaiaPacket;

/**
 * The Class represent a command with OverrideCvcMicGainResponse response from device.
 */
public class OverrideCvcMicGainResponse extends BaseResponse {


    /**
     * Only the status is kept, and it is read through isSucceed().
     */
    OverrideCvcMicGainResponse(GaiaPacket packet) {
        super(Type.OVERRIDE_CVC_MIC_GAIN_RESPONSE, packet);
    }
}
