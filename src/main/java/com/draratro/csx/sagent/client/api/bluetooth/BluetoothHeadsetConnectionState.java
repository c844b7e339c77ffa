package com.draratro.csx.sagent.client.api.bluetooth;

public enum BluetoothHeadsetConnectionState {

    /**
     * Disconnecting bluetooth headset.
     */
    DISCONNECTING(3),

    /**
     * No headset is found.
     */
    DISCONNECTED(0),

    /**
     * Headsets are connecting.
     */
    CONNECTING(1),

    /**
     * Headsets are ready to use for Agent SDK.
     */
    CONNECTED(2);

    private final int mValue;

    BluetoothHeadsetConnectionState(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Get connection state from value.
     *
     * @return BluetoothHeadsetConnectionState valid BluetoothHeadsetConnectionState type is
     * returned. DISCONNECTED is returned for invalid value.
     */
    public static BluetoothHeadsetConnectionState fromValue(int value) {
        // Lookup is by value, not ordinal. The declaration order does not match the values 3, 0,
        // 1, 2, so ordinal() cannot be used. An unknown value maps to DISCONNECTED.
        for (BluetoothHeadsetConnectionState type : values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return DISCONNECTED;
    }
}
