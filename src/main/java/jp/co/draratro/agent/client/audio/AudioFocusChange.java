package jp.co.draratro.agent.client.audio;

import android.media.AudioManager;

/**
 * The enum Focus change.
 *
 * @see AudioManager.OnAudioFocusChangeListener#onAudioFocusChange(int)
 */
public enum AudioFocusChange {
    /**
     * Loss focus change.
     */
    LOSS                  (AudioManager.AUDIOFOCUS_LOSS),

    /**
     * Loss transient focus change.
     */
    LOSS_TRANSIENT        (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT),

    /**
     * Loss transient can duck focus change.
     */
    LOSS_TRANSIENT_CAN_DUCK(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK),

    /**
     * Gain focus change.
     */
    GAIN                  (AudioManager.AUDIOFOCUS_GAIN),
    ;

    private final int mFocusChangeInt;

    /**
     * Instantiates a new Focus change.
     *
     * @param focusChange the focus change
     */
    AudioFocusChange(final int focusChange) {
        mFocusChangeInt = focusChange;
    }

    private int getFocusChangeInt() {
        return mFocusChangeInt;
    }

    /**
     * Converts Android Focus change integer to {@link AudioFocusChange}.
     *
     * @param focusChange the focus change
     * @return the audio focus change
     */
    public static AudioFocusChange fromInt(final int focusChange) {
        // Linear scan over four constants; each values() call returns a fresh copy of the array.
        for (AudioFocusChange fc : values()) {
            if (fc.getFocusChangeInt() == focusChange) {
                return fc;
            }
        }
        // Unmatched codes, such as the transient gain values, yield null rather than an exception;
        // callers must check for null.
        return null;
    }
}
