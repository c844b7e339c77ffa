/*
 * Turns a per-locale ratio into a player volume on a logarithmic curve; a locale missing from the
 * map gets the full ratio of 1000.
 */
package com.draratro.csx.sagent.text_to_speech_ex;

import java.util.Locale;
import java.util.Map;

public abstract class TextToSpeechExEngineMediaPlayerVolumes {
    private final static int MAX_RATIO = 1000;
    private final Map<Locale, Integer> mRatioMap;

    protected TextToSpeechExEngineMediaPlayerVolumes(final Map<Locale, Integer> ratioMap) {
        mRatioMap = ratioMap;
    }

    public final float get(final Locale locale) {
        Integer ratio = mRatioMap.get(locale);
        if (ratio == null) {
            ratio = MAX_RATIO;
        }

        // Ratio 1000 gives 1.0, ratio 0 gives 0.0, and ratio 500 gives 1 - ln 501 / ln 1001, about
        // 0.10.
        return (float) (1.0 - Math.log(MAX_RATIO + 1 - ratio) / Math.log(MAX_RATIO + 1));
    }
}
