package com.velnenor.hdl.core.accessory.bluetooth.gaia;

import com.calterex.gaia.library.GaiaPacket;

import java.io.IOException;

/**
 * An IOException from parse is logged by the connection, and the packet is dropped.
 */
public interface GaiaAccessoryMessageParser<T> {

    /**
     * Parses a GaiaPacket into an accessory message, or returns null
     * if we were not able to parse the supplied packet.
     */
    T parse(GaiaPacket packet) throws IOException;
}
