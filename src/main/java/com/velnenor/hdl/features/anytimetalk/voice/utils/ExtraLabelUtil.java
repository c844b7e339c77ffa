/*
 * Encodes a sound type and a tutorial marker into a label string, and reads them back. Builder
 * takes the resource text for the sound type and appends TUTORIAL_VIEW_FLAG when needed. Parser
 * checks whether a label contains that flag and which sound text it contains. Both classes share
 * the private getString mapping, so a label built here can be parsed back, for example
 * GESTURE_NOD_SOUND with the tutorial flag on yields the nod text plus "_tutorial_view", which the
 * parser reports as a tutorial view with GESTURE_NOD_SOUND.
 */
package com.velnenor.hdl.features.anytimetalk.voice.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.sound.SoundType;

public class ExtraLabelUtil {

    /**
     * Suffix added by Builder; Parser looks for it anywhere in the label.
     */
    private static final String TUTORIAL_VIEW_FLAG = "_tutorial_view";

    public static class Parser {

        private final Context mContext;
        private String mExtraLabel;

        public Parser(Context context) {
            mContext = context;
            // Starts with an empty label, so both queries work before setExtraLabel is called.
            // setExtraLabel must not be given null, because contains would then throw.
            mExtraLabel = "";
        }

        public Parser setExtraLabel(String extraLabel) {
            mExtraLabel = extraLabel;
            return this;
        }

        public boolean isTutorialView() {
            return mExtraLabel.contains(TUTORIAL_VIEW_FLAG);
        }

        /**
         * Uses substring checks in a fixed order, and the first match wins. If one sound's text
         * appeared inside another label, the earlier type would be reported. It returns UNKNOWN
         * when none match.
         */
        public SoundType getSoundType() {
            if (mExtraLabel.contains(getString(mContext, SoundType.ONLINE_SOUND))) {
                return SoundType.ONLINE_SOUND;
            }
            if (mExtraLabel.contains(getString(mContext, SoundType.OFFLINE_SOUND))) {
                return SoundType.OFFLINE_SOUND;
            }
            if (mExtraLabel.contains(getString(mContext, SoundType.GESTURE_NOD_SOUND))) {
                return SoundType.GESTURE_NOD_SOUND;
            }
            if (mExtraLabel.contains(getString(mContext, SoundType.GESTURE_SWING_SOUND))) {
                return SoundType.GESTURE_SWING_SOUND;
            }
            return SoundType.UNKNOWN;
        }
    }

    public static class Builder {

        private final Context mContext;
        private SoundType mSoundType;
        /**
         * The tutorial flag defaults to false. mSoundType stays null until it is set, and
         * switching on a null enum throws NullPointerException, so setSoundType must be called
         * before build.
         */
        private boolean mIsTutorialView;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setSoundType(SoundType soundType) {
            mSoundType = soundType;
            return this;
        }

        public Builder setTutorialView(boolean isTutorialView) {
            mIsTutorialView = isTutorialView;
            return this;
        }

        public String build() {
            final String baseString = getString(mContext, mSoundType);
            return (mIsTutorialView)
                    ? (baseString + TUTORIAL_VIEW_FLAG)
                    : baseString;
        }
    }

    /**
     * Maps each sound type to its label resource. UNKNOWN, and any other value, falls back to the
     * unknown text.
     */
    @NonNull
    private static String getString(Context context, SoundType soundType) {
        switch (soundType) {
            case ONLINE_SOUND:
                return context.getString(R.string.anytime_talk_extra_string_hello);
            case OFFLINE_SOUND:
                return context.getString(R.string.anytime_talk_extra_string_bye);
            case GESTURE_NOD_SOUND:
                return context.getString(R.string.anytime_talk_extra_string_nod);
            case GESTURE_SWING_SOUND:
                return context.getString(R.string.anytime_talk_extra_string_swing);
            default:
                return context.getString(R.string.anytime_talk_extra_string_unknown);
        }
    }

}
