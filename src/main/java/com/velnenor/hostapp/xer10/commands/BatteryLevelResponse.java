package com.velnenor.hostapp.xer10.commands;

import com.calterex.gaia.library.GaiaPacket;

/**
 * The Class represent a command with BatteryLevelResponse response from device.
 */
public class BatteryLevelResponse extends BaseResponse {


    private static final int OFFSET_BATTERY_LEVEL = 1;

    private final int mBatteryLevel;

    /**
     * Package-private, so CommandFactory builds it.
     */
    BatteryLevelResponse(GaiaPacket packet) {
        super(Type.BATTERY_LEVEL_RESPONSE, packet);
        // Reads the 16-bit value at offset 1, whatever the status.
        mBatteryLevel = packet.getShort(OFFSET_BATTERY_LEVEL);
    }

    /**
     * Return current level of battery.
     */
    public int getBatteryLevel() {
        return mBatteryLevel;
    }

}
