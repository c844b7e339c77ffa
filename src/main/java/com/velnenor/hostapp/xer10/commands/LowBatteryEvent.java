package com.velnenor.hostapp.xer10.commands;

/**
 * This event shows that the device has gone below lower threshold
 */
public class LowBatteryEvent extends Command {


    /**
     * Has no fields. CommandFactory builds it without reading the packet.
     */
    LowBatteryEvent() {
        super(Type.LOW_BATTERY_EVENT);
    }


}
