/*
 * Wraps a VMUPacket in a VMU control command. getPacket returns the same reference passed to the
 * constructor.
 */
package com.velnenor.hostapp.xer10.commands;

import com.calterex.vmupgradelibrary.VMUPacket;

/**
 * Request to send VMU control packets.
 */
public class VmuControlRequest extends Command {

    private VMUPacket mPacket;

    public VmuControlRequest(VMUPacket packet) {
        super(Command.Type.VMU_CONTROL_REQUEST);
        mPacket = packet;
    }

    public VMUPacket getPacket() {
        return mPacket;
    }
}
