/*
 * Wraps a non-null BluetoothDevice. Instances come only from from(), which maps a null device to
 * null. getAddress() parses the platform address string into a BtBdAddress on each call and turns
 * a ParseException into IllegalStateException.
 */
package jp.co.draratro.agent.client.audio.bt;

import android.bluetooth.BluetoothDevice;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.text.ParseException;

/**
 * Bluetooth Device Class
 *
 * Class wrapping BluetoothDevice of AndroidSDK
 */
public class BtDevice {
    @NonNull
    private final BluetoothDevice mBluetoothDevice;

    private BtDevice(@NonNull final BluetoothDevice bluetoothDevice) {
        mBluetoothDevice = bluetoothDevice;
    }

    @NonNull
    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    @Nullable
    public BtBdAddress getAddress() throws IllegalStateException {
        try {
            return BtBdAddress.parse(mBluetoothDevice.getAddress());
        } catch (ParseException e) {
            throw new IllegalStateException();
        }
    }

    @Nullable
    public static BtDevice from(@Nullable final BluetoothDevice bluetoothDevice) {
        // Returning null here lets callers pass platform results straight through without checking
        // them first.
        return (bluetoothDevice != null) ? new BtDevice(bluetoothDevice) : null;
    }
}
