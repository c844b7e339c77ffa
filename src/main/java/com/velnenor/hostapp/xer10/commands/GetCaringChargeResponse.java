/*
 * Reads the charge mode from offset 1 only when the response status is success. On failure,
 * getChargeMode returns the field default 0, which matches neither HIGH_BATTERY_MODE nor
 * LOW_BATTERY_MODE.
 */
package com.velnenor.hostapp.xer10.commands;

import com.calterex.gaia.library.GaiaPacket;

/**
 * The Class represent a command with GetCaringChargeResponse response from device.
 */
public class GetCaringChargeResponse extends BaseResponse {

    public static final int HIGH_BATTERY_MODE = 0x96;
    public static final int LOW_BATTERY_MODE = 0x62;

    private static final int OFFSET_CARING_CHARGE_MODE_ID = 1;

    private short mChargeMode;

    GetCaringChargeResponse(GaiaPacket packet) {
        super(Type.GET_CARING_CHARGE_RESPONSE, packet);

        if (isSucceed()) {
            // The cast keeps the low 16 bits of the value getShort returns.
            mChargeMode = (short) packet.getShort(OFFSET_CARING_CHARGE_MODE_ID);
        }
    }

    public short getChargeMode() {
        return mChargeMode;
    }
}
