package com.velnenor.hdl.features.deviceinfo;

import com.velnenor.hdl.core.utils.ChangeNotifier;
import com.velnenor.hdl.core.utils.StickyChangeNotifier;
import com.velnenor.hdl.features.deviceinfo.data.DeviceInfo;
import com.velnenor.hdl.features.deviceinfo.data.UnknownDeviceInfo;

/**
 * Controller which handles the update of DeviceInfo. UI components needs to register
 * a DeviceInfoListener to this controller for being notified once the device info
 * are known.
 */
public class DeviceInfoController {

    /**
     * Feature name of this feature
     */
    public static final String FEATURE_NAME = "swap_feature_device_info";

    public final UnknownDeviceInfo UNKNOWN_DEVICE_INFO;

    /**
     * Seeded in the constructor with UNKNOWN_DEVICE_INFO, so it has held a value from the start
     * and never holds null.
     */
    private final ChangeNotifier<DeviceInfo> mDeviceInfoNotifier = new StickyChangeNotifier<DeviceInfo>();


    public DeviceInfoController(UnknownDeviceInfo unknownDeviceInfo) {
        // Rejected before the notifier is seeded, so listeners are never handed a null device
        // info.
        if (unknownDeviceInfo == null) {
            throw new IllegalArgumentException("DeviceInfo must not be null");
        }
        UNKNOWN_DEVICE_INFO = unknownDeviceInfo;
        // The unknown info is the initial value. Each updateDeviceInfo call replaces it.
        mDeviceInfoNotifier.notifyChange(UNKNOWN_DEVICE_INFO);
    }

    /**
     * Update the value of DeviceInfo.
     * @param deviceInfo The new device info
     */
    public void updateDeviceInfo(DeviceInfo deviceInfo) {
        // Null is refused rather than published. To go back to the unknown state, pass
        // UNKNOWN_DEVICE_INFO.
        if (deviceInfo == null) {
            throw new IllegalArgumentException("DeviceInfo must not be null");
        }
        mDeviceInfoNotifier.notifyChange(deviceInfo);
    }

    /**
     * Add a DeviceInfoListener which will be notified once device info is known or updated.
     *
     * @param listener The listener to add
     */
    public void registerListener(DeviceInfoListener listener) {
        mDeviceInfoNotifier.addListener(listener);
    }

    /**
     * Remove a previously added DeviceInfoListener.
     *
     * @param listener The listener to remove
     */
    public void unregisterListener(DeviceInfoListener listener) {
        mDeviceInfoNotifier.removeListener(listener);
    }
}
