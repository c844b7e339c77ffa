package jp.co.draratro.agent.client.audio.bt;

/**
 * Defines bluetooth audio usage mode.
 */
public enum BtAudioUsage {
    /** Bluetooth audio stream capture */
    IN,

    /** Bluetooth audio stream play */
    OUT_DEFAULT,

    /** Bluetooth audio stream play(application music play) */
    OUT_MUSIC,

    /** Bluetooth audio stream play(application music play, ducked) */
    OUT_MUSIC_DUCK,
}
