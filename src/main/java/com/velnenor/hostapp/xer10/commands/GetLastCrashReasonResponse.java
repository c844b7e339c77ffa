/*
 * Reads whether the device crashed (offset 1) and a crash reason id (offset 2) only when the
 * response status is success. After a failed response, isCrashed() is false and getCrashReasonId()
 * is 0, so check isSucceed() before trusting them.
 */
package com.velnenor.hostapp.xer10.commands;

import com.calterex.gaia.library.GaiaPacket;

/**
 * The Class represent a command with GetLastCrashReasonResponse
 * response from device.
 */
public class GetLastCrashReasonResponse extends BaseResponse {


    private static final int OFFSET_IS_CRASHED = 1;
    private static final int OFFSET_CRASH_REASON_ID = 2;

    private boolean mIsCrashed;
    private short mCrashReasonId;

    GetLastCrashReasonResponse(GaiaPacket packet) {
        super(Type.GET_LAST_CRASH_REASON_RESPONSE, packet);

        if (isSucceed()) {
            mIsCrashed = packet.getBoolean(OFFSET_IS_CRASHED);
            mCrashReasonId = (short) packet.getShort(OFFSET_CRASH_REASON_ID);
        }
    }

    public boolean isCrashed() {
        return mIsCrashed;
    }

    public short getCrashReasonId() {
        return mCrashReasonId;
    }

}
