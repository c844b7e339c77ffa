package com.velnenor.hostapp.xer10.commands;

import com.calterex.gaia.library.GaiaPacket;

/**
 * The Class represent a command with AlertEventResponse response from device.
 */
public class AlertEventResponse extends BaseResponse {


    /**
     * Package-private, so only classes in this package, such as CommandFactory, can build it. Only
     * the status is kept.
     */
    AlertEventResponse(GaiaPacket packet) {
        super(Type.ALERT_EVENT_RESPONSE, packet);
    }


}
