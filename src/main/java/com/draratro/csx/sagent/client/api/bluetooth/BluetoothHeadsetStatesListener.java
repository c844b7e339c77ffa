package com.draratro.csx.sagent.client.api.bluetooth;

/**
 * a Listener for Bluetooth status change. fires whenever any change happens: such as headset
 * connect, disconnect and etc.
 */
public interface BluetoothHeadsetStatesListener {

    /**
     * Called when the states has changed.
     *
     * @param states current states of bluetooth headset.
     */
    public void onStatesChanged(BluetoothHeadsetStates states);
}
