package com.velnenor.hdl.features.battery;

import com.velnenor.hdl.core.utils.ChangeListener;

/**
 * Listener which will be notified when the charger is connected or disconnected.
 */
public interface ChargerConnectionListener extends ChangeListener<Boolean> {
}
