/*
 * Holds one set of speech settings for the engine: pitch and speed kept by the Google parameter
 * superclass, plus depth, volume and a voice name held here. The constants give each setting's
 * default and range. The setters only replace null with the default and never apply the minimum
 * and maximum constants. clone produces an independent copy that carries all three local fields.
 */
package com.draratro.csx.sagent.text_to_speech_ex.toshiba;

import com.draratro.csx.sagent.text_to_speech_ex.google.GoogleTextToSpeechExSpeakParam;

public final class ToshibaTextToSpeechExSpeakParam extends GoogleTextToSpeechExSpeakParam {
    public static final float PITCH_DEFAULT = 1.00f;
    public static final float PITCH_MINIMUM = 0.76f;
    public static final float PITCH_MAXIMUM = 1.32f;
    public static final float SPEED_DEFAULT = 1.00f;
    public static final float SPEED_MINIMUM = 0.60f;
    public static final float SPEED_MAXIMUM = 1.63f;
    /**
     * Same value as VOICE_STANDARD_FEMALE, so by default the standard female voice is used.
     */
    public static final String VOICE_DEFAULT = "female01";
    public static final String VOICE_STANDARD_MALE = "male01";
    public static final String VOICE_STANDARD_FEMALE = "female01";
    public static final int DEPTH_DEFAULT = 0;
    public static final int DEPTH_MINIMUM = -4;
    public static final int DEPTH_MAXIMUM = 4;
    public static final int VOLUME_DEFAULT = 50;
    public static final int VOLUME_MINIMUM = 0;
    public static final int VOLUME_MAXIMUM = 100;
    private int mDepth;
    private String mVoice;

    private int mVolume;

    /**
     * Any null argument falls back to its default. Pitch and speed are handed to the superclass.
     */
    public ToshibaTextToSpeechExSpeakParam(final Float pitch,
                                           final Float speed,
                                           final Integer depth,
                                           final Integer volume,
                                           final String voice) {
        super(pitch, speed);

        // These run after the superclass constructor has handled pitch and speed, and they use the
        // same null-to-default rule as the public setters.
        setDepth(depth);
        setVolume(volume);
        setVoice(voice);
    }

    ////////////////////////////////////////////////////////////////
    // Getter and Setter
    ////////////////////////////////////////////////////////////////
    public int getDepth() {
        return mDepth;
    }

    public void setDepth(final Integer depth) {
        // Only null is replaced: null gives 0, while 7 is stored as 7 even though DEPTH_MAXIMUM is
        // 4.
        mDepth = (depth == null ? DEPTH_DEFAULT : depth);
    }

    public int getVolume() {
        return mVolume;
    }

    public void setVolume(final Integer volume) {
        // Same rule as depth: null gives 50, and any other value, such as 150 or -1, is stored
        // unchanged.
        mVolume = (volume == null ? VOLUME_DEFAULT : volume);
    }

    public String getVoice() {
        return mVoice;
    }

    public void setVoice(final String voice) {
        mVoice = (voice == null ? VOICE_DEFAULT : voice);
    }

    @Override
    public ToshibaTextToSpeechExSpeakParam clone() {
        // Class.cast throws ClassCastException if the superclass copy is not of this type. The
        // three fields are then copied explicitly. The voice String is shared between both
        // objects, which is harmless because Strings are immutable.
        final ToshibaTextToSpeechExSpeakParam clone = ToshibaTextToSpeechExSpeakParam.class.cast(super.clone());

        clone.mDepth = mDepth;
        clone.mVolume = mVolume;
        clone.mVoice = mVoice;

        return clone;
    }
}
