package com.velnenor.hostapp.xer10.commands;

/**
 * Class represent a command with BatteryLevelRequest for appropriate responses.
 */
public class BatteryLevelRequest extends Command {


    /**
     * Has no fields, so the type alone identifies this request.
     */
    public BatteryLevelRequest() {
        super(Type.BATTERY_LEVEL_REQUEST);
    }


}
