package com.velnenor.anytimetalk.voice.media.player;

import android.support.annotation.NonNull;

/**
 * Options for start({@link android.media.MediaPlayer MediaPlayer} | {@link android.media.SoundPool SoundPool}).
 */
public class PlayOption {

    /**
     * The type of fading effect.
     */
    public enum FadeType {
        /** No fading effect. */
        NONE,

        /** The value will fade in to normal from slightly small. */
        FADE_IN,

        /** The value will fade out to slightly small from normal. */
        FADE_OUT
    }

    /**
     * The type of fading effect.
     */
    @NonNull
    public FadeType fadeType = FadeType.NONE;

    /**
     * Whether the looping of playback. Setting value is optional.
     */
    public boolean loop = false;

    /**
     * The value of volume (left channel and right channel). Setting value is optional.
     * Default value is 1.0. Valid range is 0.0 to 1.0.
     */
    public float volume = 1.0f;

    /**
     * A constructor with no parameters.
     */
    public PlayOption() {
        // empty
    }

    /**
     * A constructor with the parameter of the existing instance.
     */
    public PlayOption(@NonNull PlayOption playOption) {
        // Field-by-field copy of an enum, a boolean and a float, so changing the source afterwards
        // leaves this copy unchanged. When fadeType is not NONE, the player ramps the volume
        // itself and ignores the volume field.
        fadeType = playOption.fadeType;
        loop = playOption.loop;
        volume = playOption.volume;
    }
}
