package jp.co.draratro.agent.client.audio.bt;

/**
 * Which Type APIs of HeadsetAudioController to Use
 */
public enum BtHeadsetAudioControlType {
    /**
     * Both the smart car and smart ear controllers pass B to their base class.
     */
    NOP,
    // AudioManager API
    A,
    // BluetoothHeadset API
    B
}
