package com.velnenor.hostapp.xer10.connection;

/**
 * Used for requesting Bluetooth to enable.
 */
public interface BluetoothEnableProvider {
    /**
     * Request Bluetooth to be enabled.
     */
    void requestBluetoothEnable();
}
