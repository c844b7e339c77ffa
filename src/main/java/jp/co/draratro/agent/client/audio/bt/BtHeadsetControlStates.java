/*
 * Adds the audio connection request state to the headset state snapshot. The constructor copies
 * the base values one by one from an existing BtHeadsetStates.
 */
package jp.co.draratro.agent.client.audio.bt;

/**
 * Bluetoothヘッドセットの各状態をまとめたクラス
 * ベースクラスにプラスして、オーディオ接続要求状態をもつ。
 */
public final class BtHeadsetControlStates extends BtHeadsetStates {

    /**
     * オーディオ接続要求状態
     */
    private final BtHeadsetControlAudioConnectionRequestState mHeadsetAudioConnectionRequestState;

    /**
     * コンストラクタ
     *
     * @param states ベースクラス
     * @param headsetAudioConnectionRequestState オーディオ接続要求状態
     */
    public BtHeadsetControlStates(
                            BtHeadsetStates states
                            , BtHeadsetControlAudioConnectionRequestState headsetAudioConnectionRequestState) {
        // A new base is built from the five getters of states, and states itself is not kept. A
        // null states throws NullPointerException here.
        super(states.getHeadset(), states.getDevice(), states.getBdAddress()
                                    , states.getConnectionState(), states.getHeadsetAudioState());
        // The request state is stored as given, including null, and cannot change later because
        // the field is final.
        mHeadsetAudioConnectionRequestState = headsetAudioConnectionRequestState;
    }

    /**
     * オーディオ接続要求状態の取得
     * @return headsetAudioConnectionRequestState オーディオ接続要求状態
     */
    public BtHeadsetControlAudioConnectionRequestState getHeadsetAudioConnectionRequestState() {
        return mHeadsetAudioConnectionRequestState;
    }
}
