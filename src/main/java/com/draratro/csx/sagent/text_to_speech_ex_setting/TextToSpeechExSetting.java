/*
 * Abstract base for one named speech setting, which a subclass turns into engine speak parameters
 * through getSpeakParam. The name and the extra flag are fixed at construction.
 */
package com.draratro.csx.sagent.text_to_speech_ex_setting;

import com.draratro.csx.sagent.common.util.Permanent;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExSpeakParam;

import java.io.Serializable;

/**
 * TextToSpeechExSetting
 */
public abstract class TextToSpeechExSetting implements Serializable, Permanent {

    private final String mName;

    private final boolean mIsExtra;

    /**
     * @param name
     * @param isExtra
     */
    protected TextToSpeechExSetting(final String name, final boolean isExtra) {
        mName = name;
        mIsExtra = isExtra;
    }

    public abstract TextToSpeechExSpeakParam getSpeakParam();

    public final String getName() {
        return mName;
    }

    public final boolean isExtra() {
        return mIsExtra;
    }

    @Override
    public final String toString() {
        // Returns only the name, so two settings with the same name print the same.
        return mName;
    }

}
