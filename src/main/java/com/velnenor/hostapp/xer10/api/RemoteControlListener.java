/*
 * Told the new value each time setAccessoryRemoteControlMode is called, even when it is unchanged.
 */
package com.velnenor.hostapp.xer10.api;

public interface RemoteControlListener {
    void onAccessoryRemoteControlModeChanged(boolean isInAccessoryRemoteControlMode);
}
