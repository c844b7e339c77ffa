package com.velnenor.hdl.core.utils;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.ParcelUuid;

import java.util.UUID;

/**
 * Class that helps checking if a device is a compatible device or not
 */
public class DeviceMatcher {

    /**
     * HostAppLog takes the class and prefixes each message with its simple name.
     */
    private static final Class<?> LOG_TAG = DeviceMatcher.class;

    private final UUID mDeviceUUID;
    /**
     * Matched case-insensitively. An empty list matches no name.
     */
    private final String[] mKnownDeviceNames;

    /**
     * Creates a new instance
     *
     * @param knownDeviceNames The devices names that should match against a bluetooth device
     */
    public DeviceMatcher(String... knownDeviceNames) {
        // Without a UUID, only names are checked.
        mDeviceUUID = null;
        mKnownDeviceNames = knownDeviceNames;
    }

    /**
     * Creates a new instance
     *
     * @param deviceUUID       The device UUID that should match against a bluetooth device,
     *                         {@code null} to ignore UUID
     * @param knownDeviceNames The devices names that should match against a bluetooth device
     */
    public DeviceMatcher(UUID deviceUUID, String... knownDeviceNames) {
        mDeviceUUID = deviceUUID;
        mKnownDeviceNames = knownDeviceNames;
    }

    /**
     * Checks if a device is a compatible device or not by checking its name
     *
     * @param name The name of the device to check
     * @return {@code true} if a name match was found, {@code false} otherwise
     */
    public boolean match(String name) {
        HostAppLog.d(LOG_TAG, "match");
        // A null name never matches.
        if (name != null) {
            for (String deviceName : mKnownDeviceNames) {
                if (name.equalsIgnoreCase(deviceName)) {
                    HostAppLog.d(LOG_TAG, "Name match!");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if a device is a compatible device or not by checking if any of its UUIDs match the
     * specified UUID and/or its name.
     *
     * @param device The device to be checked
     * @return {@code true} if a name or UUID match was found, {@code false} otherwise
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public boolean match(BluetoothDevice device) {
        HostAppLog.d(LOG_TAG, "match");
        // Either check is enough. A UUID match returns at once; otherwise the name is tried, even
        // when a UUID was set.
        if (mDeviceUUID != null) {
            // Null when the device has no UUIDs available, and then only the name can match.
            // getUuids needs API 15, hence the TargetApi annotation.
            ParcelUuid[] deviceUuids = device.getUuids();
            if (deviceUuids != null) {
                for (ParcelUuid uuid : deviceUuids) {
                    UUID uuidValue = uuid.getUuid();
                    HostAppLog.d(LOG_TAG, "uuid: %s", uuidValue.toString());
                    // For UUIDs this gives the same result as equals.
                    if (mDeviceUUID.compareTo(uuidValue) == 0) {
                        HostAppLog.d(LOG_TAG, "UUID match!");
                        return true;
                    }
                }
            }
        } else {
            HostAppLog.d(LOG_TAG, "UUID was not set therefore UUID check is skipped");
        }
        String deviceName = device.getName();
        if (deviceName != null) {
            for (String name : mKnownDeviceNames) {
                if (deviceName.equalsIgnoreCase(name)) {
                    HostAppLog.d(LOG_TAG, "Name match!");
                    return true;
                }
            }
        }
        HostAppLog.d(LOG_TAG, "No match");
        return false;
    }
}
