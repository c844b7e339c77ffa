/*
 * Snapshot of one headset. It adds the profile wrapper and the audio state to the device, address
 * and connection state kept by BtProfileStates, all in final fields. The constructor keeps one
 * rule: the audio state is DISCONNECTED whenever the connection is not CONNECTED.
 */
package jp.co.draratro.agent.client.audio.bt;

import com.google.common.base.Preconditions;

/**
 * <code>BtHeadsetStates</code>は、<code>BluetoothHeadset</code>クラスの状態を表すためのクラスです。
 */
public class BtHeadsetStates extends BtProfileStates {
    private final BtHeadset mHeadset;
    private final BtHeadsetAudioState mHeadsetAudioState;

    /**
     * 指定された引数でインスタンスを構築します。
     * @param headset BluetoothHeadset
     * @param device BluetoothDevice
     * @param bdAddress リモートコントローラのBluetoothデバイスアドレス
     * @param connectionState リモートコントローラへの接続状態
     * @param audioState リモートコントローラのオーディオ接続状態
     */
    public BtHeadsetStates(final BtHeadset headset, final BtDevice device, final BtBdAddress bdAddress, final BtConnectionState connectionState,
            final BtHeadsetAudioState audioState) {
        super(device, bdAddress, connectionState);
        mHeadset = headset;
        // Example: connectionState DISCONNECTED with audioState CONNECTED stores DISCONNECTED. A
        // null audioState throws IllegalArgumentException only when the state is CONNECTED.
        if (connectionState == BtConnectionState.CONNECTED) {
            Preconditions.checkArgument(audioState != null);
            mHeadsetAudioState = audioState;
        } else {
            mHeadsetAudioState = BtHeadsetAudioState.DISCONNECTED;
        }
    }


    /**
     * Null in BtHeadsetMonitor's initial and disconnected snapshots.
     */
    public BtHeadset getHeadset() {
        return mHeadset;
    }

    /**
     * ヘッドセットのオーディオ接続状態を取得します。
     * 接続状態が<code>CONNECTED</code>でない場合は常に<code>DISCONNECTED</code>です。
     * @return audioState
     * @see android.bluetooth.BluetoothHeadset#STATE_AUDIO_CONNECTED
     * @see android.bluetooth.BluetoothHeadset#STATE_AUDIO_CONNECTING
     * @see android.bluetooth.BluetoothHeadset#STATE_AUDIO_DISCONNECTED
     */
    public BtHeadsetAudioState getHeadsetAudioState() {
        return mHeadsetAudioState;
    }
}
