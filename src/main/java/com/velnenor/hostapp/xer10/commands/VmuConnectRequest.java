package com.velnenor.hostapp.xer10.commands;

/**
 * Request to connect a VMU session to VM server.
 */
public class VmuConnectRequest extends Command {

    /**
     * No parameters; the command type alone describes the request.
     */
    public VmuConnectRequest() {
        super(Command.Type.VMU_CONNECT_REQUEST);
    }
}
