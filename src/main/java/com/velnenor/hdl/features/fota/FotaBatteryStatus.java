package com.velnenor.hdl.features.fota;

/**
 * Outcome of the battery check made before a firmware update.
 */
public enum FotaBatteryStatus {
    /** Both batteries are charged enough. */
    OK,
    /** The accessory battery is too low. */
    DEVICE_TOO_LOW,
    /** The phone battery is too low. */
    PHONE_TOO_LOW,
    /** The battery levels could not be checked. */
    UNKNOWN
}
