package com.velnenor.anytimetalk.voice.avatarsound;

/**
 * Information on a recorded voice stamp.
 */
public class SoundInfo {
    /** Milliseconds. */
    public final int duration;

    public SoundInfo(int duration) {
        this.duration = duration;
    }
}
