package jp.co.draratro.agent.client.audio.bt;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * A2DP profile {@link BluetoothA2dp}'s helper class.
 */
public class BtA2dp {

    private final @NonNull BluetoothA2dp mBluetoothA2dp;

    /**
     * Private so that from() is the only way in, which keeps the wrapped proxy non-null for the
     * life of the object.
     */
    private BtA2dp(@NonNull final BluetoothA2dp bluetoothA2dp) {
        mBluetoothA2dp = bluetoothA2dp;
    }

    public @NonNull BluetoothA2dp getBluetoothA2dp() {
        return mBluetoothA2dp;
    }

    /**
     * Gets connected devices.
     *
     * @return List of connected {@link BtDevice}
     */
    public List<BtDevice> getConnectedDevices() {
        // A new list is built on every call, one wrapper per proxy device in the proxy's order; no
        // connected devices gives an empty list.
        List<BtDevice> btDevices = new ArrayList<BtDevice>();
        List<BluetoothDevice> devices = mBluetoothA2dp.getConnectedDevices();
        for (BluetoothDevice device : devices) {
            btDevices.add(BtDevice.from(device));
        }
        return btDevices;
    }

    /**
     * Wraps {@link BluetoothA2dp} in {@link BtA2dp}.<br>
     *
     * @param bluetoothA2dp {@link BluetoothA2dp}
     * @return {@link BtA2dp} or {@code null} if argument {@code bluetoothA2dp} is {@code null}
     */
    public static @Nullable BtA2dp from(final @Nullable BluetoothA2dp bluetoothA2dp) {
        return bluetoothA2dp == null ? null : new BtA2dp(bluetoothA2dp);
    }

}
