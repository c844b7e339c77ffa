package com.velnenor.hdl.core.accessory.bluetooth.gaia;

/**
 * Settings from the host app. They are read when the bonder is built and on every connect().
 */
public interface GaiaAccessoryControllerConfiguration {

    /** Bluetooth device names that accessories are matched against. */
    String[] getDeviceNames();

    /** Whether connecting to the accessory is enabled. */
    boolean isConnectionEnabled();
}
