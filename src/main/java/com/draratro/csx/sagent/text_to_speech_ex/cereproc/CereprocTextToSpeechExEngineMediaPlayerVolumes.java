/*
 * Gives the base volume class a fixed table of integer ratios for four locales: 1000 for US and
 * British English, 995 for French and 980 for Spanish.
 */
package com.draratro.csx.sagent.text_to_speech_ex.cereproc;

import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExEngineMediaPlayerVolumes;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * {@link CereprocTextToSpeechExEngine} 用の MediaPlayer 音量設定クラス.
 */
public final class CereprocTextToSpeechExEngineMediaPlayerVolumes extends TextToSpeechExEngineMediaPlayerVolumes {
    /**
     * Filled once in the static block and passed to the base class by every instance.
     */
    private static final Map<Locale, Integer> RATIO_MAP = new HashMap<Locale, Integer>();

    static {
        RATIO_MAP.put(new Locale("en", "US"), 1000);
        RATIO_MAP.put(new Locale("en", "GB"), 1000);
        RATIO_MAP.put(new Locale("fr", "FR"), 995);
        RATIO_MAP.put(new Locale("es", "ES"), 980);
    }

    /**
     * コンストラクタ.
     */
    public CereprocTextToSpeechExEngineMediaPlayerVolumes() {
        super(RATIO_MAP);
    }
}
