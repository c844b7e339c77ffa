package com.velnenor.hostapp.xer10.commands;

import com.calterex.gaia.library.GaiaPacket;

/**
 * A GAIA_COMMAND_SET_CARING_CHARGE_RESPONSE event is sent by GAIA to the
 * attached device to response for setting CaringCharge
 */
public class SetCaringChargeResponse extends BaseResponse {

    /**
     * Package-private, so these responses are created only from within this package.
     */
    SetCaringChargeResponse(GaiaPacket packet) {
        super(Type.SET_CARING_CHARGE_RESPONSE, packet);
    }
}
