package com.draratro.csx.sagent.text_to_speech_ex_setting.google;

import com.draratro.csx.sagent.text_to_speech_ex.google.GoogleTextToSpeechExSpeakParam;
import com.draratro.csx.sagent.text_to_speech_ex_setting.TextToSpeechExSetting;

/**
 * A named voice setting of the Google engine.
 */
public final class GoogleTextToSpeechExSetting extends TextToSpeechExSetting {

    /** the concrete type, so the set reads back from JSON */
    private final GoogleTextToSpeechExSpeakParam mSpeakParam;

    public GoogleTextToSpeechExSetting(final String name, final boolean isExtra,
            final GoogleTextToSpeechExSpeakParam speakParam) {
        super(name, isExtra);
        mSpeakParam = speakParam;
    }

    @Override
    public GoogleTextToSpeechExSpeakParam getSpeakParam() {
        return mSpeakParam;
    }
}
