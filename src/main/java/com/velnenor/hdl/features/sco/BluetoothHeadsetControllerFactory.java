package com.velnenor.hdl.features.sco;

import android.content.Context;

/**
 * Creates the {@link BluetoothHeadsetController}; its user calls init().
 */
public final class BluetoothHeadsetControllerFactory {

    private BluetoothHeadsetControllerFactory() {
    }

    /**
     * @param deviceNames names of the headsets whose SCO audio is used.
     */
    public static BluetoothHeadsetController createInstance(Context context, String[] deviceNames) {
        return new BluetoothHeadsetController(context, deviceNames);
    }
}
