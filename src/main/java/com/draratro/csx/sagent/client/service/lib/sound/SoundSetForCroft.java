/*
 * Builds the sound list for one product. Only the start prompt depends on the locale's language;
 * the remaining entries are the same for every locale. A language outside the matched set gets a
 * start entry that is a plain SoundDescription without a sentence. Every entry has a zero base
 * post delay, and only cancel has priority 1.
 */
package com.draratro.csx.sagent.client.service.lib.sound;

import com.draratro.csx.sagent.client.service.lib.R;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The class is defined file name {@link R.raw}, post delay and priority which depends on product {@code CROFT} */
public final class SoundSetForCroft extends SoundSet {
    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());

    /**
     * @param locale Locale
     */
    public SoundSetForCroft(Locale locale) {
        mLogger.debug("<{}>ctor(locale:{})", Thread.currentThread().getId(), locale);
        // Matching uses the language code only, so every region of a language gets the same
        // phrase; the locale must not be null.
        if ("en".equals(locale.getLanguage())) {
            if ("GB".equals(locale.getCountry()) || "UK".equals(locale.getCountry())) {
                add(new SoundDescriptionWithSentence(SoundName.START, R.raw.sagent_start, 0, 0, "what can I do for you"));
            } else {
                add(new SoundDescriptionWithSentence(SoundName.START, R.raw.sagent_start, 0, 0, "what can I do for you"));
            }
        } else if ("fr".equals(locale.getLanguage())) {
            add(new SoundDescriptionWithSentence(SoundName.START, R.raw.sagent_start, 0, 0, "Que puis-je faire pour vous ?"));
        } else if ("es".equals(locale.getLanguage())) {
            add(new SoundDescriptionWithSentence(SoundName.START, R.raw.sagent_start, 0, 0, "tescucho"));
        } else if ("it".equals(locale.getLanguage())) {
            add(new SoundDescriptionWithSentence(SoundName.START, R.raw.sagent_start, 0, 0, "Come posso aiutarti?"));
        } else if ("de".equals(locale.getLanguage())) {
            add(new SoundDescriptionWithSentence(SoundName.START, R.raw.sagent_start, 0, 0, "Ja, ich höre?"));
        } else if ("ru".equals(locale.getLanguage())) {
            add(new SoundDescriptionWithSentence(SoundName.START, R.raw.sagent_start, 0, 0, "Слушаю вас!"));
        } else if ("ja".equals(locale.getLanguage())) {
            add(new SoundDescriptionWithSentence(SoundName.START, R.raw.sagent_start, 0, 0, "はい、なんでしょう"));
        } else {
            // NOTE fallback case
            add(new SoundDescription(SoundName.START, R.raw.sagent_start, 0, 0));
        }
        // The start-simply entry reuses the start resource without a sentence, and this list has
        // no entries for the update-prompt or Japanese-voice start names.
        add(new SoundDescription(SoundName.START_SIMPLY, R.raw.sagent_start, 0, 0));
        add(new SoundDescription(SoundName.WAITING, R.raw.sagent_waiting, 0, 0));
        add(new SoundDescription(SoundName.CONTINUE, R.raw.sagent_continue_, 0, 0));
        add(new SoundDescription(SoundName.DONE, R.raw.sagent_done, 0, 0));
        add(new SoundDescription(SoundName.CANCEL, R.raw.sagent_cancel, 0, 1));
        add(new SoundDescription(SoundName.ERROR, R.raw.sagent_error, 0, 0));
        add(new SoundDescription(SoundName.SUMMARYINFO, R.raw.sagent_summaryinfo, 0, 0));
    }

}
