package com.draratro.csx.sagent.text_to_speech_ex_setting.toshiba;

import com.draratro.csx.sagent.text_to_speech_ex.toshiba.ToshibaTextToSpeechExSpeakParam;
import com.draratro.csx.sagent.text_to_speech_ex_setting.TextToSpeechExSetting;

/**
 * A named voice setting of the Toshiba engine.
 */
public final class ToshibaTextToSpeechExSetting extends TextToSpeechExSetting {

    /** the concrete type, so the set reads back from JSON */
    private final ToshibaTextToSpeechExSpeakParam mSpeakParam;

    public ToshibaTextToSpeechExSetting(final String name, final boolean isExtra,
            final ToshibaTextToSpeechExSpeakParam speakParam) {
        super(name, isExtra);
        mSpeakParam = speakParam;
    }

    @Override
    public ToshibaTextToSpeechExSpeakParam getSpeakParam() {
        return mSpeakParam;
    }
}
