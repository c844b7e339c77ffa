package jp.co.draratro.agent.client.audio.bt;

/**
 * Bluetoothヘッドセットのオーディオを制御するクラスの抽象基底クラス
 * タイプ実装に依存しない定数を定義します。
 */
public abstract class BtHeadsetAudioControllerBase implements BtHeadsetAudioController {

    /**
     * 接続完了の確認を行う間隔 (ミリ秒)
     */
    protected static final long WAIT_FOR_CONNECTED_CHECK_INTERVAL = 100;

    /**
     * 接続完了のタイムアウト (ミリ秒)
     */
    protected static final long WAIT_FOR_CONNECTED_TIMEOUT = 3000;

    /**
     * 切断完了の確認を行う間隔 (ミリ秒)
     */
    protected static final long WAIT_FOR_DISCONNECTED_CHECK_INTERVAL = 100;

    /**
     * 切断完了のタイムアウト (ミリ秒)
     */
    protected static final long WAIT_FOR_DISCONNECTED_TIMEOUT = 1000;
}
