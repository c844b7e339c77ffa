/*
 * Supplies the base volume class with a fixed integer for each of three locales: German, Italian
 * and Russian.
 */
package com.draratro.csx.sagent.text_to_speech_ex.acapela;

import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExEngineMediaPlayerVolumes;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class AcapelaTextToSpeechExEngineMediaPlayerVolumes extends TextToSpeechExEngineMediaPlayerVolumes {

    /**
     * Keys carry both language and country, so a locale with only a language or another country
     * matches none of them.
     */
    private static final Map<Locale, Integer> RATIO_MAP = new HashMap<Locale, Integer>();
    static {
        RATIO_MAP.put(new Locale("de", "DE"), 960);
        RATIO_MAP.put(new Locale("it", "IT"), 960);
        RATIO_MAP.put(new Locale("ru", "RU"), 970);
    }

    public AcapelaTextToSpeechExEngineMediaPlayerVolumes() {
        super(RATIO_MAP);
    }
}
