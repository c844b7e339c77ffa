package com.velnenor.hostapp.xer10.commands;

/**
 * Class represent a command with FirmwareVersionRequest for appropriate responses.
 */
public class FirmwareVersionRequest extends Command {


    /**
     * Uses the APPLICATION_VERSION_REQUEST type and has no fields.
     */
    public FirmwareVersionRequest() {
        super(Type.APPLICATION_VERSION_REQUEST);
    }


}
