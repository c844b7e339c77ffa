package com.velnenor.hdl.features.battery;

import com.velnenor.hdl.core.utils.ChangeListener;

/**
 * Listener which will be notified when values will be changed.
 */
public interface BatteryLevelListener extends ChangeListener<Integer> {
}
