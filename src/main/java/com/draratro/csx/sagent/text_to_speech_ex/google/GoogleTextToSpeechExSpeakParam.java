/*
 * Holds the pitch and speech rate that the Google engine applies to the Android service. A null
 * passed to the constructor or to either setter falls back to 1.0.
 */
package com.draratro.csx.sagent.text_to_speech_ex.google;

import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExSpeakParam;

public class GoogleTextToSpeechExSpeakParam implements TextToSpeechExSpeakParam {
    public static final float PITCH_DEFAULT = 1.0f;
    public static final float SPEED_DEFAULT = 1.0f;

    private float mPitch;
    private float mSpeed;

    public GoogleTextToSpeechExSpeakParam(Float pitch, Float speed) {
        setPitch(pitch);
        setSpeed(speed);
    }

    public final float getPitch() {
        return mPitch;
    }

    public final void setPitch(final Float pitch) {
        // A non-null Float is unboxed, and null yields PITCH_DEFAULT, so mPitch always holds a
        // value.
        mPitch = (pitch != null) ? pitch : PITCH_DEFAULT;
    }

    public final float getSpeed() {
        return mSpeed;
    }

    public final void setSpeed(final Float speed) {
        mSpeed = (speed != null) ? speed : SPEED_DEFAULT;
    }

    @Override
    public GoogleTextToSpeechExSpeakParam clone() {
        try {
            // super.clone() makes the copy and both floats are then set on it; they are
            // primitives, so later changes to one object never affect the other.
            GoogleTextToSpeechExSpeakParam clone = GoogleTextToSpeechExSpeakParam.class.cast(super
                    .clone());
            clone.mPitch = mPitch;
            clone.mSpeed = mSpeed;
            return clone;
        } catch (final CloneNotSupportedException cnse) {
            // Objectにきまってる
            throw new RuntimeException(cnse);
        }
    }
}
