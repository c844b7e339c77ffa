package com.velnenor.hostapp.xer10.commands;

import com.calterex.gaia.library.GaiaPacket;
import com.calterex.vmupgradelibrary.VMUPacket;

import java.util.Arrays;

/**
 * VMUPacket is sent by GAIA to the attached device to indicate some events on VMU.
 */
public class VmuPacketEvent extends Command {
    /**
     * Stays null when the GAIA packet is null or its contents cannot be parsed.
     */
    private VMUPacket mVMUPacket = null;

    public VmuPacketEvent(GaiaPacket gaiaPacket) {
        super(Command.Type.VMU_PACKET_EVENT);
        if (gaiaPacket != null) {
            byte[] packetBytes = gaiaPacket.getPayload();
            // Skips the first payload byte. A zero-length payload makes copyOfRange throw, because
            // the start index 1 is past the end.
            byte[] payloadBytes = Arrays.copyOfRange(packetBytes, 1, packetBytes.length);
            VMUPacket packet = VMUPacket.buildPacketFromBytes(payloadBytes);

            // An op code of -1 marks a packet that could not be parsed
            if (packet.getOpCode() != -1) {
                mVMUPacket = packet;
            }
        }
    }

    /**
     * Get VMUPacket.
     *
     * @return VMUPacket.
     */
    public VMUPacket getVMUPacket() {
        return mVMUPacket;
    }
}
