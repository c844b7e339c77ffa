package com.velnenor.hostapp.xer10.commands;

/**
 * Request to set the behavior related to the caring charge mode
 */
public class SetCaringChargeRequest extends Command {

    private int mMode;
    private int mFactoryChargingMode;


    /**
     * Named values for callers. The constructor stores any int as given and never checks it
     * against these constants.
     */
    public static final int LOW_BATTERY_MODE = 98;
    public static final int FACTORY_CHARGING_MODE = 106;
    public static final int HIGH_BATTERY_MODE = 150;

    public SetCaringChargeRequest(int mode, int factoryChargingMode) {
        super(Command.Type.SET_CARING_CHARGE_REQUEST);
        mMode = mode;
        mFactoryChargingMode = factoryChargingMode;
    }

    /**
     * @return the mode.
     */
    public int getMode() {
        return mMode;
    }

    /**
     * @return the factory charging mode.
     */
    public int getFactoryChargingMode() {
        return mFactoryChargingMode;
    }
}
