package com.velnenor.hdl.features.anytimetalk.voice.sound;

/**
 * Tells how the playing of a sound ended.
 */
public interface SoundListener {
    void onCompletion(SoundType type);

    void onStopped(SoundType type);

    void onError(SoundType type);
}
