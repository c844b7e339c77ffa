package com.velnenor.hostapp.xer10.commands;

/**
 * Request to disconnect a VMU session to VM server.
 */
public class VmuDisconnectRequest extends Command {

    /**
     * Carries no parameters; the command type alone identifies it.
     */
    public VmuDisconnectRequest() {
        super(Command.Type.VMU_DISCONNECT_REQUEST);
    }
}
