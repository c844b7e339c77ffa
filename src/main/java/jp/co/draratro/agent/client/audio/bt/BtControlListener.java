/*
 * Callback told when the headset audio connection request state changes.
 */
package jp.co.draratro.agent.client.audio.bt;

public interface BtControlListener {
    void onHeadsetAudioConnectionRequestStateChanged(BtHeadsetControlAudioConnectionRequestState headsetControlAudioConnectionRequestState);
}
