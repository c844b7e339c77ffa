package com.draratro.csx.sagent.client.api.bluetooth;

/**
 * This enum represents the audio state of bluetooth headset.
 */
public enum BluetoothHeadsetAudioState {

    /**
     * No headset is found.
     */
    DISCONNECTED(10),

    /**
     * Headsets are connecting.
     */
    CONNECTING(11),

    /**
     * Headsets are ready to use for Agent SDK.
     */
    CONNECTED(12);

    private final int mValue;

    private BluetoothHeadsetAudioState(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Get audio state from value.
     *
     * @param value
     * @return BluetoothHeadsetAudioState valid BluetoothHeadsetAudioState type is returned.
     * DISCONNECTED is returned for invalid value.
     */
    public static BluetoothHeadsetAudioState fromValue(int value) {
        // Valid values are 10 to 12. An unknown value maps to DISCONNECTED, so callers cannot tell
        // bad input from a real disconnect.
        for (BluetoothHeadsetAudioState type : values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return DISCONNECTED;
    }
}
