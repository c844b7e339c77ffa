package com.draratro.csx.sagent.text_to_speech_ex_setting;

import android.content.Context;

import com.draratro.csx.sagent.util.preference.Preference;

/**
 * Stores the TTS voice setting sets, one JSON entry per language (keys are registered by the sets).
 */
public class TextToSpeechExSettingPreference extends Preference {

    public TextToSpeechExSettingPreference(String preferenceName, Context context) {
        super(preferenceName, context);
    }
}
