/*
 * Chooses a text-to-speech engine type for a locale from a fixed table keyed by language and
 * country, with one default engine for every locale not in the table.
 */
package jp.co.draratro.agent.client.model.dialog;

import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExEngineType;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * TTS のエンジン選定クラス.
 */
public final class TtsEngineAssignment {

    /**
     * Filled once in the static block and only read afterwards; keys carry only language and
     * country.
     */
    private static final Map<Locale, TextToSpeechExEngineType> MAP = new HashMap<>();

    private TtsEngineAssignment() {
    }

    static {
        MAP.put(new Locale("en", "US"), TextToSpeechExEngineType.CEREPROC);
        MAP.put(new Locale("en", "GB"), TextToSpeechExEngineType.CEREPROC);
        MAP.put(new Locale("fr", "FR"), TextToSpeechExEngineType.CEREPROC);
        MAP.put(new Locale("es", "ES"), TextToSpeechExEngineType.CEREPROC);
        MAP.put(new Locale("it", "IT"), TextToSpeechExEngineType.ACAPELA);
        MAP.put(new Locale("de", "DE"), TextToSpeechExEngineType.ACAPELA);
        MAP.put(new Locale("ru", "RU"), TextToSpeechExEngineType.ACAPELA);
        MAP.put(new Locale("ja", "JP"), TextToSpeechExEngineType.TOSHIBA);
    }

    public static TextToSpeechExEngineType assign(final Locale locale) {
        // Rebuilding the locale drops variant, script and extensions so they cannot prevent a
        // match; ja_JP with a variant still finds the ja_JP entry, while a language-only locale
        // such as plain fr has an empty country and takes the default. A null locale throws
        // NullPointerException here.
        Locale l = new Locale(locale.getLanguage(), locale.getCountry());
        TextToSpeechExEngineType type = MAP.get(l);
        if (type != null) {
            return type;
        } else {
            return TextToSpeechExEngineType.GOOGLE;
        }
    }

}
