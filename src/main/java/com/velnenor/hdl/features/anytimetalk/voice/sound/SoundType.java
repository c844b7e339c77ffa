/*
 * Lists the sound kinds, grouped by prefix: online and offline tones, a readout of online users,
 * gesture and talk-session sounds, a refusal tone and MESSAGE_ prompts. UNKNOWN comes first.
 */
package com.velnenor.hdl.features.anytimetalk.voice.sound;

/**
 * The sounds AnytimeTalk plays: tones, voice stamps and spoken messages.
 */
public enum SoundType {
    UNKNOWN,
    ONLINE_SOUND,
    OFFLINE_SOUND,
    ONLINE_USER_READOUT,
    GESTURE_SWING_SOUND,
    GESTURE_NOD_SOUND,
    TALK_PREPARE_SOUND,
    TALK_STARTED_SOUND,
    TALK_STOPPED_SOUND,
    TALK_SOME_USERS_NOT_HEAR_SOUND,
    TALK_ERROR_STOPPED_SOUND,
    OPERATION_REFUSED_SOUND,
    MESSAGE_NO_ONLINE_USER,
    MESSAGE_TARGET_USER_LOST,
    MESSAGE_ABNORMAL_WEARING_STATE,
    MESSAGE_NETWORK_UNSTABLE,
}
