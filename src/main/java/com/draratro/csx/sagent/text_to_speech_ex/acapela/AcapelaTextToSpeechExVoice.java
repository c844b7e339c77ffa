/*
 * Voice backed by an identifier string, which also serves as its name, and an info map that is
 * read only for the locale.
 */
package com.draratro.csx.sagent.text_to_speech_ex.acapela;

import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExVoice;

import java.util.Locale;
import java.util.Map;

/**
 * Acapela TTS engine's voice information implementation
 */
public final class AcapelaTextToSpeechExVoice extends TextToSpeechExVoice {

    private final String mId;

    private final Map<String, String> mInfoMap;

    public AcapelaTextToSpeechExVoice(String voiceIdentifierStr,
            Map<String, String> voiceInfoMap) {
        this.mId = voiceIdentifierStr;
        this.mInfoMap = voiceInfoMap;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getName() {
        return mId;
    }

    @Override
    public Locale getLocale() {
        // Expects "language-country": "de-DE" gives Locale("de", "DE"); a missing key, or a value
        // like "en" or "zh-Hant-TW" that does not split into exactly two parts, gives Locale.ROOT.
        String localeString = mInfoMap.get("locale");

        if (localeString == null)
            return Locale.ROOT;

        String[] elements = localeString.split("-");

        if (elements.length != 2)
            return Locale.ROOT;

        Locale locale = new Locale(elements[0], elements[1]);
        return locale;
    }
}
