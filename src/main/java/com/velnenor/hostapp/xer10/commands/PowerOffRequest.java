package com.velnenor.hostapp.xer10.commands;

/**
 * Class represent a command with PowerOffRequest for appropriate responses.
 */
public class PowerOffRequest extends Command {


    /**
     * Has no fields, so the type alone identifies this request.
     */
    public PowerOffRequest() {
        super(Type.POWER_OFF_REQUEST);
    }


}
