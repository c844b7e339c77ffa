/*
 * Lists Bluetooth device kinds, each carrying a fixed flag; only Kizi is marked supported.
 */
package jp.co.draratro.agent;

/**
 * Supported Bluetooth device list.
 */
public enum BtDeviceSupportInfo {

    NoDevice(false),
    Generic(false),
    // Kizi is supported.
    Kizi(true),
    Amuro(false);

    /**
     * Set once by the constructor from the constant's argument.
     */
    private boolean mSupported;

    BtDeviceSupportInfo(boolean supported) {
        this.mSupported = supported;
    }

    public boolean isSupported() {
        return mSupported;
    }
}
