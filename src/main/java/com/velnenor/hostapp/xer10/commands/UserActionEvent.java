package com.velnenor.hostapp.xer10.commands;

import com.calterex.gaia.library.GaiaPacket;

/**
 * User action event is sent to remote device.
 */
public class UserActionEvent extends Command {
    /**
     * Offset handed to getShort when reading the action code from the packet.
     */
    private static final int OFFSET_ACTION_CODE = 1;

    private final int mActionCode;

    /**
     * Builds a new UserActionEvent based on GaiaPacket.
     *
     * @param gaiaPacket
     *            The GaiaPacket to parse.
     */
    public UserActionEvent(GaiaPacket gaiaPacket) {
        super(Type.USER_ACTION_EVENT);
        mActionCode = gaiaPacket.getShort(OFFSET_ACTION_CODE);
    }

    /**
     * Get action code.
     *
     * @return The action code.
     */
    public int getActionCode() {
        return mActionCode;
    }

    @Override
    public String toString() {
        // The code is printed in hexadecimal, without a 0x prefix.
        return toString("ActionCode:%x", mActionCode);
    }
}
