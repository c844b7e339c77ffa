package com.draratro.csx.sagent.text_to_speech_ex_lex;

import android.content.Context;

import com.draratro.csx.sagent.util.preference.Preference;

/**
 * Stores the TTS lexicons, one JSON entry per language (keys are registered by TextToSpeechExLex).
 */
public class TextToSpeechExLexPreference extends Preference {

    public TextToSpeechExLexPreference(String preferenceName, Context context) {
        super(preferenceName, context);
    }
}
