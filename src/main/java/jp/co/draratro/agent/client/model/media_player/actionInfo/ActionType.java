package jp.co.draratro.agent.client.model.media_player.actionInfo;

/**
 * Kind of an action of the sys-res content; the names equal the "type" values of its JSON.
 */
public enum ActionType {
    /** play a recorded wav file. */
    WAV,
    /** speak a sentence by TTS. */
    TTS,
    /** a motion (not supported). */
    MOTION,
    /** keep silent for a while. */
    SILENT_DURATION
}
