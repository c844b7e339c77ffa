/*
 * Asked to stop accessory control whenever head gesture training is switched on.
 */
package com.velnenor.hostapp.xer10.api;

public interface RemoteControlRequestListener {
    void onStopAccessoryControlRequest();
}
