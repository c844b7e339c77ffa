package com.velnenor.hostapp.xer10.commands;

import com.calterex.gaia.library.GaiaPacket;

/**
 * This event shows that the device has gone to or from Charging
 */
public class ChargerConnectionEvent extends Command {


    private static final int OFFSET_CHARGER_CONNECTED = 1;

    private final boolean mChargerConnected;


    /**
     * Creates new charger connection event.
     * @param packet packet from device
     */
    public ChargerConnectionEvent(GaiaPacket packet) {
        super(Type.CHARGER_CONNECTION_EVENT);

        mChargerConnected = packet.getBoolean(OFFSET_CHARGER_CONNECTED);
    }


    /**
     * Return information about connection or disconnection of the charger
     */
    public boolean isChargerConnected() {
        return mChargerConnected;
    }


}
