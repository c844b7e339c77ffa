/*
 * Hands out a new BatteryController on each call; the class itself cannot be instantiated.
 */
package com.velnenor.hdl.features.battery;

/**
 * Creates the {@link BatteryController}.
 */
public final class BatteryControllerFactory {

    private BatteryControllerFactory() {
    }

    public static BatteryController createInstance() {
        return new BatteryController();
    }
}
