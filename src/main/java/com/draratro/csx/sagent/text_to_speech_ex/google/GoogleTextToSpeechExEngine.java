/*
 * Drives the Android TextToSpeech service for one locale, read from the archive properties. The
 * constructor creates the service, and its init callback installs an utterance-completed hook that
 * hands each finished id to the base class, then reports the result to the caller's listener.
 * Speak, silence and synthesize-to-file requests each register the caller's listener with the base
 * class under a returned id. That id goes in the request params, and the completion hook later
 * looks it up. Before speaking or synthesizing, the locale is polled until the service stops
 * reporting it as unsupported, and then language, pitch and rate are applied to the shared
 * instance.
 */
package com.draratro.csx.sagent.text_to_speech_ex.google;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExEngine;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExEngineBase;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExEngineType;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExLanguageDataMissingException;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExSpeakParam;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExUnsupportedLocaleException;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExUnsupportedSpeakParamException;
import com.draratro.csx.sagent.text_to_speech_ex_lex.TextToSpeechExLex;

import java.util.HashMap;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GoogleTextToSpeechExEngine extends TextToSpeechExEngineBase {
    private final Logger mLogger = LoggerFactory.getLogger(GoogleTextToSpeechExEngine.class.getSimpleName());

    private final Locale mLocale;
    /**
     * Volatile because the init callback can run on another thread and loops on this field; the
     * keyword makes the constructor's assignment visible to that thread.
     */
    private volatile TextToSpeech mTextToSpeech;

    public GoogleTextToSpeechExEngine(
            final Context context, final String archiveFilePath,
            final TextToSpeechExEngine.OnInitListener onInitListener)
            throws TextToSpeechExLanguageDataMissingException {

        super(context, archiveFilePath);

        // The locale is fixed for the engine's lifetime, and every speak or synthesize request
        // uses it.
        mLocale = getLocaleFromArchiveProperties();

        mTextToSpeech = new TextToSpeech(context,
                new TextToSpeech.OnInitListener() {

                    @Override
                    public void onInit(final int status) {
                        // The completion hook is installed only on success; on failure the
                        // caller's listener still receives false.
                        final boolean result = (TextToSpeech.SUCCESS == status);
                        if (result) {
                            // Wait until the constructor has assigned mTextToSpeech
                            while (null == mTextToSpeech) {
                            }
                            // Uses the older utterance-completed callback; the id it receives is
                            // the one built by putOnUtteranceCompletedListener, not the caller's
                            // own utteranceId.
                            mTextToSpeech.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                                @Override
                                public void onUtteranceCompleted(final String utteranceId) {
                                    removeAndCallbackOnUtteranceCompletedListener(utteranceId);
                                }
                            });
                        }
                        if (onInitListener != null) {
                            onInitListener.onInit(result);
                        }
                    }
                });

        // 次回のspeak/playSilenceで使用されると期待されるエンジンの名称を設定する。
        final String engine = mTextToSpeech.getDefaultEngine();

        setEnginePackageName(engine);
    }

    @Override
    public TextToSpeechExEngineType getEngineType() {
        return TextToSpeechExEngineType.GOOGLE;
    }

    @Override
    public void startSpeak(String text, TextToSpeechExSpeakParam param, TextToSpeechExLex lex,
            int streamType, String utteranceId, TextToSpeechExEngine.OnUtteranceCompletedListener listener)
            throws TextToSpeechExUnsupportedLocaleException,
            TextToSpeechExLanguageDataMissingException,
            TextToSpeechExUnsupportedSpeakParamException {

        Preconditions.checkNotNull(utteranceId);

        // A null param means the defaults, 1.0 for both pitch and speed.
        if (param == null) {
            param = new GoogleTextToSpeechExSpeakParam(null, null);
        }

        GoogleTextToSpeechExSpeakParam googleParam = null;
        if (param instanceof GoogleTextToSpeechExSpeakParam) {
            googleParam = GoogleTextToSpeechExSpeakParam.class.cast(param);
        }

        // Params built for another engine type are rejected rather than ignored.
        if (googleParam == null) {
            throw new TextToSpeechExUnsupportedSpeakParamException(param.toString());
        }

        // Check language availability.
        checkLanguageAvailability(mLocale);

        // Language, pitch and rate are instance-wide settings on the shared service, so they are
        // applied again for every request.
        mTextToSpeech.setLanguage(mLocale);
        mTextToSpeech.setPitch(googleParam.getPitch());
        mTextToSpeech.setSpeechRate(googleParam.getSpeed());

        // The returned id, not utteranceId, is what the service reports when this utterance
        // finishes.
        final String id = putOnUtteranceCompletedListener(utteranceId, listener);

        final HashMap<String, String> hashMap = new HashMap<String, String>();
        // The stream type is passed as a string because the legacy params map only holds strings.
        hashMap.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(streamType));
        hashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, id);

        String process = (lex != null) ? lex.process(text) : text;

        // QUEUE_ADD appends after anything still queued, so consecutive requests play in call
        // order.
        mTextToSpeech.speak(process, TextToSpeech.QUEUE_ADD, hashMap);
    }

    @Override
    public void startPlaySilence(final long durationMs, final String utteranceId, TextToSpeechExEngine.OnUtteranceCompletedListener listener) {

        Preconditions.checkNotNull(utteranceId);

        final String id = putOnUtteranceCompletedListener(utteranceId, listener);

        final HashMap<String, String> hashMap = new HashMap<String, String>();
        // Silence always goes to the music stream, whatever stream type speech was given.
        hashMap.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
        hashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, id);

        mTextToSpeech.playSilence(durationMs, TextToSpeech.QUEUE_ADD, hashMap);
    }

    @Override
    public void stop() {
        // Listeners are dropped before stopping, so the base class no longer holds any for the
        // interrupted utterances.
        removeAllOnUtteranceCompletedListeners();
        // The service's stop() is called only while something is playing.
        if (mTextToSpeech.isSpeaking()) {
            mTextToSpeech.stop();
        }
    }

    @Override
    public void shutdown() {
        mTextToSpeech.setOnUtteranceProgressListener(null);
        mTextToSpeech.shutdown();
    }

    ////////////////////////////////////////////////////////////////////////

    private void checkLanguageAvailability(final Locale locale)
            throws TextToSpeechExUnsupportedLocaleException,
            TextToSpeechExLanguageDataMissingException {

        // Retry while the engine still reports LANG_NOT_SUPPORTED.
        int retry = 0;
        int avail = -2;
        while (true) {
            // Each pass queries once, and at most 30 sleeps of 100 ms happen. A locale that stays
            // unsupported therefore costs 31 queries and about three seconds before the exception
            // is thrown.
            avail = mTextToSpeech.isLanguageAvailable(locale);
            if (TextToSpeech.LANG_NOT_SUPPORTED != avail) {
                // LANG_AVAILABLE||LANG_COUNTRY_AVAILABLE||LANG_COUNTRY_VAR_AVAILABLE||LANG_MISSING_DATA
                break;
            } else if (30 <= retry) {
                // TextToSpeech instance isLanguageAvailable returns LANG_NOT_SUPPORTED only.
                throw new TextToSpeechExUnsupportedLocaleException(String.format("%s %s", getClass().getSimpleName(),
                        locale.toString()));
            }
            mLogger.debug(String.format("isLanguageAvailable()=%d retry=%d", avail, retry + 1));

            try {
                Thread.sleep(100);
            } catch (final InterruptedException e) {
                // An interrupt during the wait is reported as an unsupported locale.
                throw new TextToSpeechExUnsupportedLocaleException(String.format("%s %s", getClass().getSimpleName(),
                        locale.toString()));
            }

            ++retry;
        }

        // Non-negative codes are the available variants. LANG_MISSING_DATA maps to the
        // data-missing exception, and any other negative code maps to unsupported locale.
        if (0 <= avail) {
            // LANG_AVAILABLE, LANG_COUNTRY_AVAILABLE, LANG_COUNTRY_VAR_AVAILABLE
        } else if (TextToSpeech.LANG_MISSING_DATA == avail) {
            // LANG_MISSING_DATA
            // Language data is lack.
            throw new TextToSpeechExLanguageDataMissingException(String.format("%s %s", getClass().getSimpleName(),
                    locale.toString()));
        } else {
            // LANG_NOT_SUPPORTED
            throw new TextToSpeechExUnsupportedLocaleException(String.format("%s %s", getClass().getSimpleName(),
                    locale.toString()));
        }
    }

    @Override
    public void startSynthesizeToFile(String text, TextToSpeechExSpeakParam param, TextToSpeechExLex lex, String fileName, String utteranceId, TextToSpeechExEngine.OnUtteranceCompletedListener listener) throws TextToSpeechExUnsupportedLocaleException, TextToSpeechExLanguageDataMissingException, TextToSpeechExUnsupportedSpeakParamException {

        Preconditions.checkNotNull(utteranceId);

        // Same param rules as startSpeak: null becomes the defaults, and a param of another type
        // is rejected.
        if (param == null) {
            param = new GoogleTextToSpeechExSpeakParam(null, null);
        }
        if (!(param instanceof GoogleTextToSpeechExSpeakParam)) {
            throw new TextToSpeechExUnsupportedSpeakParamException(param.toString());
        }
        final GoogleTextToSpeechExSpeakParam googleParam = GoogleTextToSpeechExSpeakParam.class.cast(param);

        checkLanguageAvailability(mLocale);

        mTextToSpeech.setLanguage(mLocale);
        mTextToSpeech.setPitch(googleParam.getPitch());
        mTextToSpeech.setSpeechRate(googleParam.getSpeed());

        // As in startSpeak: this request's listener is kept under an internal id.
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, putOnUtteranceCompletedListener(utteranceId, listener));

        // No stream entry is set here because the audio goes to the named file; when lex is
        // present, it rewrites the text first.
        mTextToSpeech.synthesizeToFile((lex != null) ? lex.process(text) : text, hashMap, fileName);
    }

    @Override
    public void startSynthesizeToFilePhonetic(String phonetic, TextToSpeechExSpeakParam param, TextToSpeechExLex lex, String fileName, String utteranceId, TextToSpeechExEngine.OnUtteranceCompletedListener listener) throws TextToSpeechExUnsupportedLocaleException, TextToSpeechExLanguageDataMissingException, TextToSpeechExUnsupportedSpeakParamException {

        Preconditions.checkNotNull(utteranceId);

    }
}
