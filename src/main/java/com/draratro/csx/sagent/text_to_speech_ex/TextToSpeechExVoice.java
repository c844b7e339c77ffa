/*
 * Abstract voice description whose subclasses supply the locale, name and ID; toString combines
 * the name and locale into a display string.
 */
package com.draratro.csx.sagent.text_to_speech_ex;

import java.util.Locale;

/**
 * テキスト読み上げエンジンが対応する音声データを表すリソースクラスです。
 */
public abstract class TextToSpeechExVoice {

    protected TextToSpeechExVoice() {
    }

    /**
     * 言語・地域設定を取得します
     */
    public abstract Locale getLocale();

    /**
     * 音声データの識別名を取得します
     */
    public abstract String getName();

    /**
     * 音声データのIDを取得します
     */
    public abstract String getId();

    /**
     * Formats the voice as name (language-country). Example: name v1 with Locale("en","US") gives
     * "v1 (en-US)", and with Locale("ja") gives "v1 (ja)". A null locale or an empty language
     * gives "v1 (Invalid Locale)".
     */
    @Override
    public String toString() {
        Locale locale = getLocale();
        String language = (locale == null) ? null : locale.getLanguage();
        String country = (locale == null) ? null : locale.getCountry();

        StringBuilder sb = new StringBuilder();
        sb.append(getName());
        sb.append(" (");
        if (language == null || language.length() <= 0) {
            sb.append("Invalid Locale");
        } else {
            sb.append(language);
            if (country != null && country.length() > 0) {
                sb.append('-');
                sb.append(country);
            }
        }
        sb.append(")");
        return sb.toString();
    }
}
