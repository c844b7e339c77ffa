package com.velnenor.hdl.features.battery;

import com.velnenor.hdl.core.utils.ChangeListener;

/**
 * Listener which will be notified when the "low battery" status changes.
 */
public interface LowBatteryListener extends ChangeListener<Boolean> {
}
