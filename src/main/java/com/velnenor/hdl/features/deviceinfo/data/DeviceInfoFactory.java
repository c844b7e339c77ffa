package com.velnenor.hdl.features.deviceinfo.data;

import java.util.Set;

/**
 * Class which handles creation of different data classes related to DeviceInfo
 */
public class DeviceInfoFactory {

    /**
     * Creates an instance of UnknownDeviceInfo
     * @return UnknownDeviceInfo instance
     */
    public static UnknownDeviceInfo createDeviceInfoForUnknownDevice() {
        // Each call returns a new instance. DeviceInfoController keeps the one it is given in
        // UNKNOWN_DEVICE_INFO.
        return new UnknownDeviceInfo();
    }

    /**
     * Creates DeviceInfo instance from the list of device parts and versions which are
     * defined in DevicePartVersion class
     * @param devicePartVersions Set of DevicePartVersion instances for identifying parts of
     *                           the device and their version identifiers
     * @return DeviceInfo instance for known device
     */
    public static DeviceInfo createDeviceInfoForKnownDevice(Set<DevicePartVersion> devicePartVersions) {
        // The set is passed to DeviceInfo as given. A null or empty set is not checked here.
        return new DeviceInfo(devicePartVersions);
    }

}
