package com.velnenor.hdl.features.deviceinfo.data;

import java.util.Collections;

/**
 * Device info of a device whose versions are not known yet: no part versions.
 */
public class UnknownDeviceInfo extends DeviceInfo {

    public UnknownDeviceInfo() {
        super(Collections.<DevicePartVersion>emptySet());
    }
}
