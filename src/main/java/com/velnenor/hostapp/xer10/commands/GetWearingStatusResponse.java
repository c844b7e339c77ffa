package com.velnenor.hostapp.xer10.commands;

import com.calterex.gaia.library.GaiaPacket;

/**
 * The Class represent a command with GetWearingStatusResponse response from device.
 */
public class GetWearingStatusResponse extends BaseResponse {


    private static final int OFFSET_IS_WEARING = 1;

    private final boolean mIsWearing;

    GetWearingStatusResponse(GaiaPacket packet) {
        super(Type.GET_WEARING_STATUS_RESPONSE, packet);
        // The flag at offset 1 is read whatever the status.
        mIsWearing = packet.getBoolean(OFFSET_IS_WEARING);
    }

    /**
     * Return information about wearing status.
     */
    public boolean isWearing() {
        return mIsWearing;
    }

}
