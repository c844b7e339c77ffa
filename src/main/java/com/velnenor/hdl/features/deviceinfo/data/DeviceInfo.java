package com.velnenor.hdl.features.deviceinfo.data;

import java.util.Collections;
import java.util.Set;

/**
 * Versions of the parts of a device.
 */
public class DeviceInfo {

    private final Set<DevicePartVersion> mVersions;

    /**
     * @param versions versions of the device parts; null counts as none.
     */
    public DeviceInfo(Set<DevicePartVersion> versions) {
        mVersions = versions != null ? versions : Collections.<DevicePartVersion>emptySet();
    }

    /**
     * @return versions of the device parts, never null.
     */
    public Set<DevicePartVersion> getVersions() {
        return mVersions;
    }
}
