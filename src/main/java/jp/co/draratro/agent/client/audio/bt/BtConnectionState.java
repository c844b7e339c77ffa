package jp.co.draratro.agent.client.audio.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;

/** Bluetooth connection type */
public enum BtConnectionState {

    /**
     * fromValue() matches by these platform numbers, so each constant needs a distinct value.
     */
    DISCONNECTING(BluetoothAdapter.STATE_DISCONNECTING), // Now disconnecting
    DISCONNECTED(BluetoothAdapter.STATE_DISCONNECTED), // Disconnected
    CONNECTING(BluetoothProfile.STATE_CONNECTING), // Now connecting
    CONNECTED(BluetoothProfile.STATE_CONNECTED); // Connected

    private final int mValue;

    private BtConnectionState(final int value) {
        mValue = value;
    }

    /**
     * Gets integer value defined in the {@link BluetoothAdapter}.<br>
     *
     * @return Integer value
     */
    public int getValue() {
        return mValue;
    }

    /**
     * Gets the instance of the {@link BtConnectionState}.<br>
     * Returns {@link BtConnectionState#DISCONNECTED} if not applicable.<br>
     *
     * @param value Integer value defined in the {@link BluetoothAdapter}.
     * @return {@link BtConnectionState} Instance
     */
    public static BtConnectionState fromValue(final int value) {
        // Any value without a match, including an absent or unknown state extra, falls back to
        // DISCONNECTED, so callers cannot tell it apart from a real disconnect.
        for (BtConnectionState state : BtConnectionState.values()) {
            if (state.getValue() == value) {
                return state;
            }
        }
        return BtConnectionState.DISCONNECTED;
    }

}
