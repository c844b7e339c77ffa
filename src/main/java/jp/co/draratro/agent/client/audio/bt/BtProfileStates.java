/*
 * Base class for per-profile state snapshots. It holds the device, its address and the connection
 * state in final fields set once by the subclass constructor. Its getters are final, so subclasses
 * cannot change how these values are read.
 */
package jp.co.draratro.agent.client.audio.bt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code BtProfileStates} は、{@code Bluetooth*} クラスのIDなどの状態を保持するための共通抽象クラスです。
 */
public abstract class BtProfileStates {
    /**
     * One logger per instance; each time a snapshot is constructed, its address and state are
     * logged at debug level.
     */
    private final Logger mLogger = LoggerFactory.getLogger(BtProfileStates.class.getSimpleName());
    private final BtDevice mDevice;
    private final BtBdAddress mBdAddress;
    private final BtConnectionState mConnectionState;

    /**
     * 指定された引数でインスタンスを構築します。
     * @param device Bluetoothデバイス
     * @param bdAddress リモートコントローラのBluetoothデバイスアドレス
     * @param connectionState リモートコントローラへの接続状態
     */
    protected BtProfileStates(final BtDevice device, final BtBdAddress bdAddress, final BtConnectionState connectionState) {
        mLogger.debug("ctor({}, {}) enter", bdAddress, connectionState);
        // Values are stored without checks. A null device and address are accepted, as in the
        // disconnected snapshots that BtHeadsetMonitor builds.
        mDevice = device;
        mBdAddress = bdAddress;
        mConnectionState = connectionState;
        mLogger.debug("ctor() leave");
    }

    public final BtDevice getDevice() {
        return mDevice;
    }

    /**
     * 接続する<code>BluetoothDevice</code>のデバイスアドレスを取得します。
     * @return Bluetoothデバイスアドレス
     */
    public final BtBdAddress getBdAddress() {
        return mBdAddress;
    }

    /**
     * 接続状態を取得します。
     * @return connectionState
     * @see android.bluetooth.BluetoothProfile#STATE_CONNECTED
     * @see android.bluetooth.BluetoothProfile#STATE_DISCONNECTED
     */
    public final BtConnectionState getConnectionState() {
        return mConnectionState;
    }
}
