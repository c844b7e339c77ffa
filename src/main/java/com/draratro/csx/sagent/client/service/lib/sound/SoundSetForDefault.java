/*
 * Builds the default sound list for a locale: the start and update-prompt entries depend on the
 * language, then a fixed tail of entries is appended for every locale. Each matched language gets
 * an update prompt with a sentence and a 10000 ms base post delay, so SoundPlay keeps its caller
 * blocked at least that long after starting it. Unmatched languages fall back to the US-English
 * update resource, with no sentences.
 */
package com.draratro.csx.sagent.client.service.lib.sound;

import com.draratro.csx.sagent.client.service.lib.R;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The class is defined file name {@link R.raw}, post delay and priority which depends on default(no specified product) */
public final class SoundSetForDefault extends SoundSet {
    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());

    /**
     * @param locale Locale
     */
    public SoundSetForDefault(Locale locale) {
        mLogger.debug("<{}>ctor(locale:{})", Thread.currentThread().getId(), locale);
        // The locale must not be null, since its language is read at once; only the language code
        // decides the branch, except for the English start sentence.
        if ("en".equals(locale.getLanguage())) {
            // Both English branches use the US-English update resource and differ only in the
            // start sentence.
            if ("GB".equals(locale.getCountry()) || "UK".equals(locale.getCountry())) {
                add(new SoundDescriptionWithSentence(SoundName.START, R.raw.sagent_start, 0, 0, "Please speak now."));
                // Example: with a caller post delay of 0, a load and play taking 3000 ms is
                // followed by a 7000 ms sleep in SoundPlay.startPlay.
                add(new SoundDescriptionWithSentence(SoundName.UPDATE_TTS, R.raw.sagent_request_update_tts_en_us, 10000, 0, "A new version of the voice data for Xperia Ear is now available. Please open the app to update it."));
            } else {
                add(new SoundDescriptionWithSentence(SoundName.START, R.raw.sagent_start, 0, 0, "I’m listening."));
                add(new SoundDescriptionWithSentence(SoundName.UPDATE_TTS, R.raw.sagent_request_update_tts_en_us, 10000, 0, "A new version of the voice data for Xperia Ear is now available. Please open the app to update it."));
            }
        } else if ("fr".equals(locale.getLanguage())) {
            add(new SoundDescriptionWithSentence(SoundName.START, R.raw.sagent_start, 0, 0, "Je vous écoute."));
            add(new SoundDescriptionWithSentence(SoundName.UPDATE_TTS, R.raw.sagent_request_update_tts_fr_fr, 10000, 0, "Une nouvelle version des données vocales est disponible. Veuillez ouvrir l'application Xperia Ear et mettre à jour les données vocales."));
        } else if ("es".equals(locale.getLanguage())) {
            add(new SoundDescriptionWithSentence(SoundName.START, R.raw.sagent_start, 0, 0, "¿En queé tepuedo ayudar?"));
            add(new SoundDescriptionWithSentence(SoundName.UPDATE_TTS, R.raw.sagent_request_update_tts_es_es, 10000, 0, "Hay una nueva versión de los datos de voz. Abre la aplicación Xperia Ear y actualízalos."));
        } else if ("it".equals(locale.getLanguage())) {
            add(new SoundDescriptionWithSentence(SoundName.START, R.raw.sagent_start, 0, 0, "Come posso aiutarti?"));
            add(new SoundDescriptionWithSentence(SoundName.UPDATE_TTS, R.raw.sagent_request_update_tts_it_it, 10000, 0, "Una nuova versione dei dati di sintesi vocale è disponibile. Apri l'applicazione Xperia Ear e aggiorna i dati."));
        } else if ("de".equals(locale.getLanguage())) {
            add(new SoundDescriptionWithSentence(SoundName.START, R.raw.sagent_start, 0, 0, "Ich höre."));
            add(new SoundDescriptionWithSentence(SoundName.UPDATE_TTS, R.raw.sagent_request_update_tts_de_de, 10000, 0, "Eine neue Version der Sprachdatei ist verfügbar. Öffne Xperia Ear und aktualisiere die Sprachdatei."));
        } else if ("ru".equals(locale.getLanguage())) {
            add(new SoundDescriptionWithSentence(SoundName.START, R.raw.sagent_start, 0, 0, "Пожалуйста, говорите."));
            add(new SoundDescriptionWithSentence(SoundName.UPDATE_TTS, R.raw.sagent_request_update_tts_ru_ru, 10000, 0, "Доступны новые голосовые данные для Xperia Ear. Пожалуйста, откройте приложение и обновите данные."));
        } else if ("ja".equals(locale.getLanguage())) {
            // Japanese keeps a start entry without a sentence, while its update prompt still has
            // one.
            add(new SoundDescription(SoundName.START, R.raw.sagent_start, 0, 0));
            add(new SoundDescriptionWithSentence(SoundName.UPDATE_TTS, R.raw.sagent_request_update_tts_ja_jp, 10000, 0, "新しいバージョンの音声データがあります。Xperia Earアプリを開いて、音声データを更新してください。"));
        } else {
            // NOTE fallback case
            add(new SoundDescription(SoundName.START, R.raw.sagent_start, 0, 0));
            // The fallback keeps the 10000 ms base post delay but carries no sentence.
            add(new SoundDescription(SoundName.UPDATE_TTS, R.raw.sagent_request_update_tts_en_us, 10000, 0));
        }
        // This tail matches the product-specific set's tail, except for the Japanese-voice start
        // entry appended last.
        add(new SoundDescription(SoundName.START_SIMPLY, R.raw.sagent_start, 0, 0));
        add(new SoundDescription(SoundName.WAITING, R.raw.sagent_waiting, 0, 0));
        add(new SoundDescription(SoundName.CONTINUE, R.raw.sagent_continue_, 0, 0));
        add(new SoundDescription(SoundName.DONE, R.raw.sagent_done, 0, 0));
        // Cancel is the only entry with priority 1; the others use 0.
        add(new SoundDescription(SoundName.CANCEL, R.raw.sagent_cancel, 0, 1));
        add(new SoundDescription(SoundName.ERROR, R.raw.sagent_error, 0, 0));
        add(new SoundDescription(SoundName.SUMMARYINFO, R.raw.sagent_summaryinfo, 0, 0));
        // Uses a separate Japanese start resource and is added for every locale.
        add(new SoundDescription(SoundName.START_VOICE_JA_JP, R.raw.sagent_start_ja_jp, 0, 0));
    }

}
