package com.velnenor.hostapp.xer10.commands;

/**
 * Class represent a command with DisconnectRequest for appropriate responses.
 */
public class DisconnectRequest extends Command {


    /**
     * Has no fields, so the type alone identifies this request.
     */
    public DisconnectRequest() {
        super(Type.DISCONNECT_REQUEST);
    }

}
