package jp.co.draratro.agent.client.audio.bt;

/**
 * Bluetoothヘッドセットのオーディオ接続状態要求Enum
 * オーディオ接続要求状態は、実際のオーディオ接続状態とは独立に扱う。
 */
public enum BtHeadsetControlAudioConnectionRequestState {
    /**
     * 切断要求
     */
    DISCONNECTING,

    /**
     * 切断済み
     */
    DISCONNECTED,

    /**
     * 接続要求
     */
    CONNECTING,

    /**
     * 接続済み
     */
    CONNECTED,
}
