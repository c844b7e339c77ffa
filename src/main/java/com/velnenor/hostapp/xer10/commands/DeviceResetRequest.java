package com.velnenor.hostapp.xer10.commands;

/**
 * Class represent a command with DeviceResetRequest for appropriate responses.
 */
public class DeviceResetRequest extends Command {


    /**
     * Has no fields, so the type alone identifies this request.
     */
    public DeviceResetRequest() {
        super(Type.DEVICE_RESET_REQUEST);
    }
}
