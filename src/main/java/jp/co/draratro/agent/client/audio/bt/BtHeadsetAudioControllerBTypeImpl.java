/*
 * Drives Bluetooth headset audio by combining the inherited A-type connection check with the
 * headset's own audio state for the device, and counts audio as connected only when both agree.
 * Connecting starts voice recognition on the device, polls isConnected() every 100 ms for up to
 * 3000 ms, then sleeps for the caller's stabilization time. Disconnecting stops voice recognition
 * and polls until both sources report disconnected, for up to 1000 ms. connect() first clears a
 * half-open state in which only the headset side reports audio. Every public operation blocks the
 * caller and rethrows InterruptedException from its sleeps, and a null headset or device makes
 * connect() fail and isConnected() report false.
 */
package jp.co.draratro.agent.client.audio.bt;

import android.media.AudioManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bluetoothヘッドセットのオーディオを制御するクラスの実装 (Bタイプ)
 */
public final class BtHeadsetAudioControllerBTypeImpl extends BtHeadsetAudioControllerATypeImpl {

    private final Logger mLogger = LoggerFactory.getLogger(BtHeadsetAudioControllerBTypeImpl.class.getSimpleName());

    /**
     * Bluetoothヘッドセット
     */
    private final BtHeadset mHeadset;

    /**
     * 接続されているBluetoothデバイスの情報
     */
    private final BtDevice mDevice;

    /**
     * コンストラクタ
     * @param audioManager AudioManagerのインスタンス
     * @param headset Headsetのインスタンス
     * @param device 接続されているBluetoothデバイスの情報
     */
    public BtHeadsetAudioControllerBTypeImpl(AudioManager audioManager, BtHeadset headset, BtDevice device) {
        // The AudioManager goes to the A-type parent. The headset and device are kept here and may
        // be null, so each method below checks them before use.
        super(audioManager);
        mLogger.debug("ctor() enter");
        mHeadset = headset;
        mDevice = device;
        mLogger.debug("ctor() leave");
    }

    /**
     * オーディオの接続状態取得
     * BluetoothHeadsetと、AudioManagerのそれぞれから、状態を取得して総合判定します。
     * どちらかだけがオーディオを接続状態であると返した場合は、未接続と判定します。
     * @return true---接続済み、false---未接続
     */
    @Override
    public boolean isConnected() {
        mLogger.debug("isConnected() enter");
        boolean isConnectedA = false;
        boolean isConnectedB = false;
        boolean isConnected = false;
        try {
            // The inherited check always runs, even when the headset or device is null; in that
            // case isConnectedB stays false, so the result is false.
            isConnectedA = super.isConnected();
            if (mHeadset != null && mDevice != null) {
                isConnectedB = mHeadset.isAudioConnected(mDevice);
            }
            // Both sides must agree: for example, inherited true with headset false gives false,
            // and so does the reverse.
            isConnected = (isConnectedA && isConnectedB);
            return isConnected;
        } finally {
            mLogger.debug("isConnected() leave isConnectedA:{}, isConnectedB:{}, isConnected:{}",
                        isConnectedA, isConnectedB, isConnected);
        }
    }

    /**
     * 接続イベント発行
     * 接続を実現するために、BluetoothHeadsetに接続要求を行います。不安定な状態を吸収するために、
     * 3秒間の間に、100ミリ秒ごとに確認を行います。
     * この処理は同期処理であり、呼び出したスレッドはブロックされます。
     * @param waitForStabling 接続確立後に、安定するまでに待つ時間(ミリ秒)
     * @return boolean true---成功、false---失敗
     * @throws InterruptedException 待機状態処理中に割り込まれた場合
     */
    @Override
    public boolean connect(long waitForStabling) throws InterruptedException {
        try {
            mLogger.debug("connect({}) enter", waitForStabling);
            // With no headset or device nothing can be requested, so it fails at once and starts
            // no voice recognition.
            if (mHeadset == null || mDevice == null) {
                return false;
            }

            // すでに接続済みである場合はスキップします
            if (isConnected()) {
                mLogger.debug("connect() already connected really");
                return true;
            }

            // 接続済みではないが、部分的に接続済みである場合は、切断処理を行います
            if (mHeadset.isAudioConnected(mDevice)) {
                mLogger.debug("connect() already connected but not connected really");
                internalDisconnect();
            }


            // 接続処理の実行  (待ち時間に割り込みが発行された場合は例外を送出する)
            return internalConnect(waitForStabling);

        } catch (InterruptedException ex) {
            mLogger.debug("connect() interrupted");
            throw ex;
        } finally {
            mLogger.debug("connect() leave");
        }
    }

    /**
     * 接続イベント発行
     * この処理は同期処理であり、呼び出したスレッドはブロックされます。
     * @param waitForStabling 接続確立後に、安定するまでに待つ時間(ミリ秒)
     * @return boolean true---成功、false---失敗
     * @throws InterruptedException 待機状態処理中に割り込まれた場合
     */
    private boolean internalConnect(long waitForStabling) throws InterruptedException {
        try {
            mLogger.debug("internalConnect({}) enter", waitForStabling);
            if (mHeadset == null || mDevice == null) {
                return false;
            }

            // 音声認識を接続します
            boolean isSucceeded = mHeadset.startVoiceRecognition(mDevice);
            if (!isSucceeded) {
                mLogger.debug("internalConnect() startVoiceRecognition failed");
                return false;
            }

            // 接続が確立されるまで待機します
            isSucceeded = waitForConnected(WAIT_FOR_CONNECTED_TIMEOUT);
            if (!isSucceeded) {
                mLogger.debug("internalConnect() waitForConnected timeout");
                return false;
            }

            // 接続完了
            mLogger.debug("internalConnect() succeeded");

            // 安定化のために待機します
            Thread.sleep(waitForStabling);
            mLogger.debug("internalConnect() stabled");
            return true;

        } catch (InterruptedException ex) {
            mLogger.debug("internalConnect() interrupted");
            throw ex;
        } finally {
            mLogger.debug("internalConnect() leave");
        }
    }


    /**
     * 切断イベント発行
     * 切断を実現するために、BluetoothHeadsetに切断要求を行います。不安定な状態を吸収するために、
     * 1秒間の間に、100ミリ秒ごとに 10回の確認を行います。
     * この処理は同期処理であり、呼び出したスレッドはブロックされます。
     * @return boolean true---成功、false---失敗
     * @throws InterruptedException 待機状態処理中に割り込まれた場合
     */
    @Override
    public boolean disconnect() throws InterruptedException {
        try {
            mLogger.debug("disconnect() enter");

            // 切断状態の場合は、実際に切断を行わずにここでスキップします
            if (mHeadset != null && mDevice != null && !mHeadset.isAudioConnected(mDevice)) {
                mLogger.debug("disconnect() already disconnected");
                return true;
            }

            // 切断処理実行  (待ち時間に割り込みが発行された場合は例外を送出する)
            return internalDisconnect();

        } finally {
            mLogger.debug("disconnect() leave");
        }
    }

    /**
     * 切断イベント発行
     * この処理は同期処理であり、呼び出したスレッドはブロックされます。
     * @return boolean true---成功、false---失敗
     * @throws InterruptedException 待機状態処理中に割り込まれた場合
     */
    private boolean internalDisconnect() throws InterruptedException {
        try {
            mLogger.debug("internalDisconnect() enter");

            // 切断イベントを発行します
            if (mHeadset != null && mDevice != null) {
                // The return value of stopVoiceRecognition is not used; success is judged only by
                // the polling below.
                mHeadset.stopVoiceRecognition(mDevice);
            }

            // 切断が完了するまで待機します
            boolean isSucceeded = waitForDisconnected(WAIT_FOR_DISCONNECTED_TIMEOUT);
            if (!isSucceeded) {
                mLogger.debug("internalDisconnect() waitForDisconnected timeout");
                return false;
            }

            // 切断完了
            mLogger.debug("internalDisconnect() succeeded");
            return true;

        } finally {
            mLogger.debug("internalDisconnect() leave");
        }
    }

    /**
     * 接続が確立されるまで待つ
     * 接続状態を一定間隔で繰り返し確認します。
     * @param timeout 待ち時間(ミリ秒)
     * @return 接続完了が確認されればtrue, それ以外(タイムアウトなど)はfalse
     * @throws InterruptedException 待機状態処理中に割り込まれた場合
     */
    @Override
    protected boolean waitForConnected(long timeout) throws InterruptedException {
        try {
            // elapsedTime adds up only the sleep intervals, not the time spent in isConnected(),
            // so the real wait can be longer than timeout. With timeout 3000 and an interval of
            // 100, checks run at 0, 100, …, 2900: that is 30 checks, with no final check after the
            // last sleep. A timeout of 0 or less returns false without checking.
            long elapsedTime = 0;
            mLogger.debug("waitForConnected({}) enter", timeout);
            while (elapsedTime < timeout) {
                // This calls the overridden isConnected(), so the inherited state and the headset
                // state must both be true.
                if (isConnected()) {
                    mLogger.debug("waitForConnected() passed:{}", elapsedTime);
                    return true;
                }
                Thread.sleep(WAIT_FOR_CONNECTED_CHECK_INTERVAL);
                elapsedTime += WAIT_FOR_CONNECTED_CHECK_INTERVAL;
            }
            mLogger.debug("waitForConnected() timeout");
            return false;
        } catch (InterruptedException ex) {
            mLogger.debug("waitForConnected() interrupted");
            throw ex;
        } finally {
            mLogger.debug("waitForConnected() leave");
        }
    }

    /**
     * 切断が完了するまで待つ
     * @param timeout 待ち時間(ミリ秒)
     * @return 切断完了が確認されればtrue, それ以外(タイムアウトなど)はfalse
     * @throws InterruptedException 待機状態処理中に割り込まれた場合
     */
    @Override
    protected boolean waitForDisconnected(long timeout) throws InterruptedException {
        try {
            long elapsedTime = 0;
            mLogger.debug("waitForDisconnected({}) enter", timeout);
            // Without a headset or device the headset side cannot be read, so it reports failure
            // instead of waiting.
            if (mHeadset == null || mDevice == null) {
                return false;
            }
            while (elapsedTime < timeout) {
                boolean isConnectedA = super.isConnected();
                boolean isConnectedB = mHeadset.isAudioConnected(mDevice);
                mLogger.debug("waitForConnected() isConnectedA:{} isConnectedB:{}", isConnectedA, isConnectedB);
                // Disconnection needs both sources to be false, and one lingering side keeps the
                // loop going. With timeout 1000 there are at most 10 checks.
                if (!isConnectedA && !isConnectedB) {
                    mLogger.debug("waitForDisconnected() passed:{}", elapsedTime);
                    return true;
                }
                Thread.sleep(WAIT_FOR_DISCONNECTED_CHECK_INTERVAL);
                elapsedTime += WAIT_FOR_DISCONNECTED_CHECK_INTERVAL;
            }
            mLogger.debug("waitForDisconnected() timeout");
            return false;
        } catch (InterruptedException ex) {
            mLogger.debug("waitForDisconnected() interrupted");
            throw ex;
        } finally {
            mLogger.debug("waitForDisconnected() leave");
        }
    }

}
