package com.velnenor.hdl.features.deviceinfo;

import com.velnenor.hdl.features.deviceinfo.data.DeviceInfoFactory;

/**
 * Creates the {@link DeviceInfoController}, starting with unknown device info.
 */
public final class DeviceInfoControllerFactory {

    private DeviceInfoControllerFactory() {
    }

    public static DeviceInfoController createInstance() {
        return new DeviceInfoController(DeviceInfoFactory.createDeviceInfoForUnknownDevice());
    }
}
