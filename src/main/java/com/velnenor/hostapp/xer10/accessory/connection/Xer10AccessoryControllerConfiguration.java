/*
 * Gives the Gaia accessory controller the device names read from the string array resource
 * device_names. It also holds a connection switch that starts enabled and can be changed through
 * setConnectionEnabled.
 */
package com.velnenor.hostapp.xer10.accessory.connection;

import android.content.Context;

import com.velnenor.hdl.core.accessory.bluetooth.gaia.GaiaAccessoryControllerConfiguration;
import com.velnenor.hostapp.xea10.R;

public class Xer10AccessoryControllerConfiguration implements
        GaiaAccessoryControllerConfiguration {

    private boolean mIsConnectionEnabled;

    private Context mContext;

    Xer10AccessoryControllerConfiguration(Context context) {
        mContext = context;
        mIsConnectionEnabled = true;
    }

    @Override
    public String[] getDeviceNames() {
        // Returns null when the configuration was built with a null context.
        String[] deviceNames = null;
        if (mContext != null) {
            deviceNames = mContext
                    .getResources().getStringArray(R.array.device_names);
        }
        return deviceNames;
    }

    @Override
    public boolean isConnectionEnabled() {
        return mIsConnectionEnabled;
    }

    public void setConnectionEnabled(boolean enabled) {
        mIsConnectionEnabled = enabled;
    }
}
