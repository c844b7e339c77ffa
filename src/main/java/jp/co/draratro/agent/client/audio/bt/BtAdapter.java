package jp.co.draratro.agent.client.audio.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link BluetoothAdapter}'s helper class.
 */
public class BtAdapter {

    private final @NonNull BluetoothAdapter mBluetoothAdapter;

    private final Logger mLogger;

    /**
     * Private so that getDefaultAdapter() is the only way in, which keeps the wrapped adapter
     * non-null.
     */
    private BtAdapter(@NonNull final BluetoothAdapter bluetoothAdapter) {
        mLogger = LoggerFactory.getLogger(BtAdapter.class.getSimpleName());
        mBluetoothAdapter = bluetoothAdapter;
    }

    public @NonNull BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    /**
     * Requests the {@link BluetoothProfile}.
     *
     * @param context   {@link Context}
     * @param listener  {@link BluetoothProfile.ServiceListener}
     * @param profile   The Bluetooth profile to connect to
     * @return {@code true} to indicate a connection attempt is activated, {@code false} otherwise
     * @see {@link BluetoothAdapter#getProfileProxy(Context, BluetoothProfile.ServiceListener, int)}
     */
    public boolean getProfileProxy(final @NonNull Context context, final @NonNull BluetoothProfile.ServiceListener listener, final int profile) {
        mLogger.debug("getProfileProxy() enter");
        boolean isSucceeded = false;

        // A SecurityException is logged and reported as false, so callers treat it like any
        // refused request.
        try {
            // True means only that the attempt started; the proxy arrives later through
            // listener.onServiceConnected().
            isSucceeded = mBluetoothAdapter.getProfileProxy(context, listener, profile);
        } catch (SecurityException e) {
            mLogger.debug("getProfileProxy() caught {}({})", e.getClass().getSimpleName(), e.getMessage());
        }

        mLogger.debug(
                "getProfileProxy() leave isSucceeded:{}",
                isSucceeded);
        return isSucceeded;
    }

    /**
     * Closes the connection to a profile proxy.
     *
     * @param profile  {@link BluetoothProfile#HEADSET} or {@link BluetoothProfile#A2DP}
     * @param proxy    Profile proxy object to close
     * @see {@link BluetoothAdapter#closeProfileProxy(int, BluetoothProfile)}
     */
    public void closeProfileProxy(final int profile, final @Nullable BluetoothProfile proxy) {
        mLogger.debug("closeProfileProxy() enter");

        // A SecurityException is logged and swallowed, so close paths never throw from here.
        try {
            mBluetoothAdapter.closeProfileProxy(profile, proxy);
        } catch (SecurityException e) {
            mLogger.debug("closeProfileProxy() caught {}({})", e.getClass().getSimpleName(), e.getMessage());
        }

        mLogger.debug("closeProfileProxy() leave");
    }

    /**
     * Wraps {@link BluetoothAdapter#getDefaultAdapter()} in {@link BtAdapter}.
     *
     * @return {@link BtAdapter} or {@code null}
     */
    public static @Nullable BtAdapter getDefaultAdapter() {
        // Null on devices without a Bluetooth adapter.
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter == null ? null : new BtAdapter(bluetoothAdapter);
    }

}
