/*
 * Tracks audio connection only as a boolean flag: connect() sets it, disconnect() clears it, and
 * isConnected() reports it. No Bluetooth or audio calls are made and nothing sleeps, so the
 * waitForStabling argument is ignored and both operations return true at once.
 */
package jp.co.draratro.agent.client.audio.bt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bluetoothヘッドセットのオーディオを制御するクラスの実装 (Nopタイプ)
 */
public final class BtHeadsetAudioControllerNopImpl extends BtHeadsetAudioControllerBase {

    /**
     * ロガー
     */
    private final Logger mLogger = LoggerFactory.getLogger(BtHeadsetAudioControllerNopImpl.class.getSimpleName());

    /**
     * 接続済みフラグ
     */
    private boolean mIsConnected;

    /**
     * コンストラクタ
     */
    public BtHeadsetAudioControllerNopImpl() {
        mLogger.debug("ctor() enter");
        mLogger.debug("ctor() leave");
    }

    /**
     * オーディオの接続状態取得
     * @return true---接続済み、false---未接続
     */
    @Override
    public boolean isConnected() {
        try {
            mLogger.debug("isConnected() enter");
            // The result is false until the first connect(), because the field starts with Java's
            // default value.
            return mIsConnected;
        } finally {
            mLogger.debug("isConnected() leave {}", mIsConnected);
        }
    }

    /**
     * 接続イベント発行
     *
     * @param waitForStabling 接続確立後に、安定するまでに待つ時間(ミリ秒)
     * @return boolean true---成功、false---失敗
     * @throws InterruptedException 待機状態処理中に割り込まれた場合
     */
    @Override
    public boolean connect(long waitForStabling) throws InterruptedException {
        try {
            mLogger.debug("connect({}) enter", waitForStabling);

            // No device is touched and there is no stabilization wait; this flag is all that
            // isConnected() reports afterwards.
            mIsConnected = true;

            mLogger.debug("connect() succeeded");

            mLogger.debug("connect() stabled");

            return true;

        } finally {
            mLogger.debug("connect() leave");
        }
    }

    /**
     * 切断イベント発行
     *
     * @return boolean true---成功、false---失敗
     * @throws InterruptedException 待機状態処理中に割り込まれた場合
     */
    @Override
    public boolean disconnect() throws InterruptedException {
        try {
            mLogger.debug("disconnect() enter");

            // This succeeds even when the flag was already false.
            mIsConnected = false;

            mLogger.debug("disconnect() succeeded");

            return true;

        } finally {
            mLogger.debug("disconnect() leave");
        }
    }
}
