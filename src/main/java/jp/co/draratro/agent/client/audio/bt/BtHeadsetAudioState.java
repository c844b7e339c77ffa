/*
 * Maps BluetoothHeadset audio state ints to enum constants and back. fromValue() scans the
 * constants in declaration order and returns the first one whose value matches.
 */
package jp.co.draratro.agent.client.audio.bt;

import android.bluetooth.BluetoothHeadset;

/**
 * Bluetoothヘッドセットのオーディオ状態のEnum
 * BluetoothHeadset に定義があった値を、扱いやすくするためにEnum化したものです。
 */
public enum BtHeadsetAudioState {
    DISCONNECTED(BluetoothHeadset.STATE_AUDIO_DISCONNECTED),
    CONNECTING(BluetoothHeadset.STATE_AUDIO_CONNECTING),
    CONNECTED(BluetoothHeadset.STATE_AUDIO_CONNECTED);

    /**
     * 状態値
     */
    private final int mValue;

    /**
     * コンストラクタ
     * @param value 状態値
     */
    private BtHeadsetAudioState(int value) {
        mValue = value;
    }

    /**
     * 状態値の取得
     * @return 状態値
     */
    public int getValue() {
        return mValue;
    }

    /**
     * 状態Enumの取得
     * @param value 状態値
     * @return 状態Enum
     */
    public static BtHeadsetAudioState fromValue(int value) {
        for (BtHeadsetAudioState state : BtHeadsetAudioState.values()) {
            if (state.getValue() == value) {
                return state;
            }
        }
        // An int that matches no constant is reported as DISCONNECTED rather than null, so callers
        // always get a constant.
        return DISCONNECTED;
    }
}
