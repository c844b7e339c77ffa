package com.velnenor.hdl.features.deviceinfo;

import com.velnenor.hdl.core.utils.ChangeListener;
import com.velnenor.hdl.features.deviceinfo.data.DeviceInfo;

/**
 * Listener which will be notified when the device info is known or updated.
 */
public interface DeviceInfoListener extends ChangeListener<DeviceInfo> {
}
