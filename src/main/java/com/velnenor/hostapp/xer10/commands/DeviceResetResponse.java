package com.velnenor.hostapp.xer10.commands;

import com.calterex.gaia.library.GaiaPacket;

/**
 * The Class represent a command with DeviceResetResponse response from device.
 */
public class DeviceResetResponse extends BaseResponse {


    /**
     * Only the status is kept, and it is read through isSucceed().
     */
    DeviceResetResponse(GaiaPacket packet) {
        super(Type.DEVICE_RESET_RESPONSE, packet);
    }

}
