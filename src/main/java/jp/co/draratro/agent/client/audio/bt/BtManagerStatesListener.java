/*
 * Callbacks for state changes in the Bluetooth layer. They cover the active device controller,
 * headset and A2DP control states, two kinds of headset audio disconnection, audio focus changes
 * and the mic and speaker selection.
 */
package jp.co.draratro.agent.client.audio.bt;

import jp.co.draratro.agent.client.audio.AudioFocusChange;

/**
 * <code>BtManagerStatesListener</code>は、<code>BluetoothManager</code>で扱うべき
 * 状態変更を受け取るリスナです。
 */
public interface BtManagerStatesListener extends BtListener {
    void onDeviceChanged(BtController deviceController);
    void onHeadsetControlStatesChanged(BtHeadsetControlStates states);
    void onA2dpControlStatesChanged(BtA2dpControlStates states);
    void onHeadsetAudioDisconnectedByGoogleNow();
    void onHeadsetAudioDisconnectedUnexpectedly();
    void onAudioFocusChange(AudioFocusChange change);
    void onMicSpeakerSelectionChanged(boolean withScreen);
}
