/*
 * Adapts a Japanese-only speech library to the app's engine interface. Construction reads the
 * archive's properties into init parameters and creates the library's TextToSpeech. Its init
 * callback then loads the use-limit file, writes user lexicon settings to shared preferences and
 * routes completion events into the base class's listener registry. Each speak or synthesize call
 * normalizes the parameter object, waits for the Japanese language to become available, reapplies
 * every voice setting, registers the caller's listener under an internal id, runs the text through
 * the optional lexicon and hands it to the library. The mTextToSpeech field is shared between the
 * constructor and that init callback, which is why it is volatile and why the callback spins on
 * it.
 */
package com.draratro.csx.sagent.text_to_speech_ex.toshiba.g3v1;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExEngine;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExEngineType;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExLanguageDataMissingException;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExSpeakParam;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExUnsupportedLocaleException;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExUnsupportedSpeakParamException;
import com.draratro.csx.sagent.text_to_speech_ex.google.GoogleTextToSpeechExSpeakParam;
import com.draratro.csx.sagent.text_to_speech_ex.toshiba.ToshibaTextToSpeechExEngine;
import com.draratro.csx.sagent.text_to_speech_ex.toshiba.ToshibaTextToSpeechExSpeakParam;
import com.draratro.csx.sagent.text_to_speech_ex_lex.TextToSpeechExLex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

import jp.co.selletor.tospeakg3v1.jp.exts.TextToSpeech;
import jp.co.selletor.tospeakg3v1.jp.exts.ToSpeakInitParams;
import jp.co.selletor.tospeakg3v1.jp.exts.UseLimitKey;
import jp.co.selletor.tospeakg3v1.jp.exts.UseLimitKeyDic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Text-to-Speech engine backed by ToshibaG3v1 TTS Engine.
 */
public final class ToshibaG3v1TextToSpeechExEngine extends ToshibaTextToSpeechExEngine {

    /**
     * Keys looked up in the archive properties by createInitParams. The first five must be
     * present. The three userlex keys may be absent, but the lists they hold must have matching
     * lengths.
     */
    private static final String PROPERTIES_KEY_USE_LIMIT_FILENAME = "use_limit_filename";
    private static final String PROPERTIES_KEY_LANG_DIC_FILENAME = "lang_dic_filename";
    private static final String PROPERTIES_KEY_VOICE_DIC_FILENAMES = "voice_dic_filenames";
    private static final String PROPERTIES_KEY_PROS_DIC_FILENAMES = "pros_dic_filenames";
    private static final String PROPERTIES_KEY_SYN_DIC_NAMES = "syn_dic_names";
    private static final String PROPERTIES_KEY_USERLEX_DIC_FILENAMES = "userlex_dic_filenames";
    private static final String PROPERTIES_KEY_USERLEX_DIC_NAMES = "userlex_dic_names";
    private static final String PROPERTIES_KEY_USERLEX_DIC_USES = "userlex_dic_uses";

    /**
     * Used for retry tracing in checkLanguageAvailability and for close failures in getUseLimit.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ToshibaG3v1TextToSpeechExEngine.class
            .getSimpleName());

    /**
     * Only support {@link Locale} is Japanese.
     */
    private static final Locale LOCALE = new Locale("ja", "JP");

    /**
     * Underlying TextToSpeech (for ToshibaG3v1)
     */
    private volatile TextToSpeech mTextToSpeech;

    /**
     * Throws TextToSpeechExLanguageDataMissingException from createInitParams when a required
     * property is missing or malformed, before any library engine is created. The onInitListener
     * may be null. If given, it is called once from the library's init callback, with true only
     * when the library reports status 0.
     */
    public ToshibaG3v1TextToSpeechExEngine(final Context context,
                                           final String archiveName,
                                           final OnInitListener onInitListener)
            throws TextToSpeechExLanguageDataMissingException {
        super(context, archiveName);

        final ToSpeakInitParams initParams = createInitParams(archiveName, getArchiveProperties());

        // The library may call onInit before this assignment finishes, so the callback below waits
        // until the field is non-null before using it.
        mTextToSpeech = new TextToSpeech(context, initParams,
                new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(final int status) {
                        final boolean success = (status == 0);
                        // All setup runs only on status 0. The empty loop spins until the
                        // constructor's write to the volatile field becomes visible to this
                        // thread.
                        if (success) {
                            // 使用制限情報の設定
                            while (mTextToSpeech == null) {
                                // wait until the constructor has assigned the engine
                            }
                            // getUseLimit returns null when the file cannot be read, and that null
                            // is passed to setLibInfo as it is.
                            final byte[] useLimit = getUseLimit(context, archiveName, initParams
                                    .getUseLimitFilename());
                            final UseLimitKey lUseLimitKey = new UseLimitKey();
                            mTextToSpeech.setLibInfo(useLimit, lUseLimitKey);

                            // ユーザLEX設定
                            setupUserLex(context, archiveName, initParams);

                            // OnUtteranceCompletedListener 設定
                            mTextToSpeech
                                    .setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                                        @Override
                                        public void onUtteranceCompleted(final String rutteranceId) {
                                            // Hands the library's utterance id to the base class's
                                            // removeAndCallbackOnUtteranceCompletedListener. This
                                            // is the counterpart of
                                            // putOnUtteranceCompletedListener in the start
                                            // methods, so the id arriving here is the internal id
                                            // those methods produced.
                                            removeAndCallbackOnUtteranceCompletedListener(rutteranceId);
                                        }
                                    });
                        }
                        // The caller is told the result on failure too, and on success only after
                        // the use-limit, lexicon and completion setup above has run.
                        if (onInitListener != null) {
                            onInitListener.onInit(success);
                        }
                    }
                });
        // Taken from the library class's runtime package rather than a fixed string.
        setEnginePackageName(mTextToSpeech.getClass().getPackage().getName());
    }

    @Override
    public TextToSpeechExEngineType getEngineType() {
        return TextToSpeechExEngineType.TOSHIBA;
    }

    @Override
    public void startSpeak(final String text, TextToSpeechExSpeakParam param,
                           final TextToSpeechExLex lex, final int streamType, final String utteranceId,
                           final OnUtteranceCompletedListener onUtteranceCompletedListener)
            throws TextToSpeechExUnsupportedLocaleException, TextToSpeechExLanguageDataMissingException,
            TextToSpeechExUnsupportedSpeakParamException {
        // A null id fails here with NullPointerException, before any engine setting or listener
        // registration happens.
        Preconditions.checkNotNull(utteranceId);
        // THIS ENGINE SUPPORTS LIMITED PARAMETERS
        if (param == null) {
            // A null param becomes an all-null Toshiba param, so each setter below receives null.
            param = new ToshibaTextToSpeechExSpeakParam(null, null, null, null, null);
        }

        ToshibaTextToSpeechExSpeakParam toshibaTextToSpeechExSpeakParam = null;
        if (param instanceof ToshibaTextToSpeechExSpeakParam) {
            toshibaTextToSpeechExSpeakParam = ToshibaTextToSpeechExSpeakParam.class.cast(param);
        } else if (param instanceof GoogleTextToSpeechExSpeakParam) {
            final GoogleTextToSpeechExSpeakParam googleTextToSpeechExSpeakParam = GoogleTextToSpeechExSpeakParam.class
                    .cast(param);
            // A Google param carries over only pitch and speed. Voice, depth and volume stay null,
            // just as in the null-param case.
            toshibaTextToSpeechExSpeakParam = new ToshibaTextToSpeechExSpeakParam(
                    googleTextToSpeechExSpeakParam.getPitch(),
                    googleTextToSpeechExSpeakParam.getSpeed(),
                    null, null, null);
        }

        if (toshibaTextToSpeechExSpeakParam == null) {
            // Any other parameter type is rejected with its toString as the message. Nothing has
            // been sent to the engine yet.
            throw new TextToSpeechExUnsupportedSpeakParamException(param.toString());
        }

        // key object for setVoice
        final UseLimitKeyDic lUseLimitKeyDic = new UseLimitKeyDic();

        // check language data existence
        checkLanguageAvailability(LOCALE);

        // The availability check above runs before any setter, so if it throws or times out the
        // engine keeps its previous settings. Settings are applied again on every call because one
        // library engine serves all calls.
        mTextToSpeech.setLanguage(LOCALE);
        mTextToSpeech.setVoice(toshibaTextToSpeechExSpeakParam.getVoice(), lUseLimitKeyDic);
        mTextToSpeech.setPitch(toshibaTextToSpeechExSpeakParam.getPitch());
        mTextToSpeech.setSpeechRate(toshibaTextToSpeechExSpeakParam.getSpeed());
        mTextToSpeech.setDepth(toshibaTextToSpeechExSpeakParam.getDepth());
        mTextToSpeech.setVolume(toshibaTextToSpeechExSpeakParam.getVolume());

        // 読み上げモード設定
        mTextToSpeech.setReadingMode(4, 1);

        // Registered before speak so the completion callback can find the listener. The returned
        // internal id, not the caller's id, is what the library sees and later reports back.
        final String lutteranceId = putOnUtteranceCompletedListener(utteranceId, onUtteranceCompletedListener);

        final HashMap<String, String> params = new HashMap<>();
        // The library takes its options as strings, so the stream type goes in as a decimal
        // string.
        params.put("streamType", String.valueOf(streamType));
        params.put("utteranceId", lutteranceId);

        // 置換辞書による置換処理
        final String convertedText = (lex != null) ? lex.process(text) : text;

        // The lexicon rewrites the text after all settings are applied. With a null lex the text
        // is spoken unchanged.
        mTextToSpeech.speak(convertedText, 1, params);
    }

    /**
     * Uses the same parameter handling, availability check and settings as startSpeak. The
     * differences are that no streamType entry is sent and the audio goes to filename instead of
     * being played.
     */
    @Override
    public void startSynthesizeToFile(final String text, TextToSpeechExSpeakParam param,
                                      final TextToSpeechExLex lex, final String filename,
                                      final String utteranceId, final OnUtteranceCompletedListener onUtteranceCompletedListener)
            throws TextToSpeechExUnsupportedLocaleException, TextToSpeechExLanguageDataMissingException,
            TextToSpeechExUnsupportedSpeakParamException {
        Preconditions.checkNotNull(utteranceId);
        // THIS ENGINE SUPPORTS LIMITED PARAMETERS
        if (param == null) {
            param = new ToshibaTextToSpeechExSpeakParam(null, null, null, null, null);
        }

        ToshibaTextToSpeechExSpeakParam toshibaTextToSpeechExSpeakParam = null;
        if (param instanceof ToshibaTextToSpeechExSpeakParam) {
            toshibaTextToSpeechExSpeakParam = ToshibaTextToSpeechExSpeakParam.class.cast(param);
        } else if (param instanceof GoogleTextToSpeechExSpeakParam) {
            final GoogleTextToSpeechExSpeakParam googleTextToSpeechExSpeakParam = GoogleTextToSpeechExSpeakParam.class
                    .cast(param);
            toshibaTextToSpeechExSpeakParam = new ToshibaTextToSpeechExSpeakParam(
                    googleTextToSpeechExSpeakParam.getPitch(),
                    googleTextToSpeechExSpeakParam.getSpeed(),
                    null, null, null);
        }

        if (toshibaTextToSpeechExSpeakParam == null) {
            throw new TextToSpeechExUnsupportedSpeakParamException(param.toString());
        }

        // key object for setVoice
        final UseLimitKeyDic lUseLimitKeyDic = new UseLimitKeyDic();

        // check language data existence
        checkLanguageAvailability(LOCALE);

        mTextToSpeech.setLanguage(LOCALE);
        mTextToSpeech.setVoice(toshibaTextToSpeechExSpeakParam.getVoice(), lUseLimitKeyDic);
        mTextToSpeech.setPitch(toshibaTextToSpeechExSpeakParam.getPitch());
        mTextToSpeech.setSpeechRate(toshibaTextToSpeechExSpeakParam.getSpeed());
        mTextToSpeech.setDepth(toshibaTextToSpeechExSpeakParam.getDepth());
        mTextToSpeech.setVolume(toshibaTextToSpeechExSpeakParam.getVolume());

        // 読み上げモード設定
        mTextToSpeech.setReadingMode(4, 1);

        // Called before synthesizeToFile so a completion reported for this id has a listener to
        // find.
        final String internalUtteranceId = putOnUtteranceCompletedListener(utteranceId, onUtteranceCompletedListener);

        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("utteranceId", internalUtteranceId);

        // 置換辞書による置換処理
        final String convertedText = (lex != null) ? lex.process(text) : text;

        // Only the utterance id is passed in params. The output path is the separate filename
        // argument.
        mTextToSpeech.synthesizeToFile(convertedText, params, filename);
    }

    /**
     * Like startSynthesizeToFile, but the input is phonetic text. The lexicon is still applied to
     * it, and the library's phonetic entry point is used.
     */
    @Override
    public void startSynthesizeToFilePhonetic(final String phonetic, TextToSpeechExSpeakParam param,
                                              final TextToSpeechExLex lex, final String filename,
                                              final String utteranceId, final OnUtteranceCompletedListener onUtteranceCompletedListener)
            throws TextToSpeechExUnsupportedLocaleException, TextToSpeechExLanguageDataMissingException,
            TextToSpeechExUnsupportedSpeakParamException {
        Preconditions.checkNotNull(utteranceId);
        // THIS ENGINE SUPPORTS LIMITED PARAMETERS
        if (param == null) {
            param = new ToshibaTextToSpeechExSpeakParam(null, null, null, null, null);
        }

        ToshibaTextToSpeechExSpeakParam toshibaTextToSpeechExSpeakParam = null;
        if (param instanceof ToshibaTextToSpeechExSpeakParam) {
            toshibaTextToSpeechExSpeakParam = ToshibaTextToSpeechExSpeakParam.class.cast(param);
        } else if (param instanceof GoogleTextToSpeechExSpeakParam) {
            final GoogleTextToSpeechExSpeakParam googleTextToSpeechExSpeakParam = GoogleTextToSpeechExSpeakParam.class
                    .cast(param);
            toshibaTextToSpeechExSpeakParam = new ToshibaTextToSpeechExSpeakParam(
                    googleTextToSpeechExSpeakParam.getPitch(),
                    googleTextToSpeechExSpeakParam.getSpeed(),
                    null, null, null);
        }

        if (toshibaTextToSpeechExSpeakParam == null) {
            throw new TextToSpeechExUnsupportedSpeakParamException(param.toString());
        }

        // key object for setVoice
        final UseLimitKeyDic lUseLimitKeyDic = new UseLimitKeyDic();

        // check language data existence
        checkLanguageAvailability(LOCALE);

        mTextToSpeech.setLanguage(LOCALE);
        mTextToSpeech.setVoice(toshibaTextToSpeechExSpeakParam.getVoice(), lUseLimitKeyDic);
        mTextToSpeech.setPitch(toshibaTextToSpeechExSpeakParam.getPitch());
        mTextToSpeech.setSpeechRate(toshibaTextToSpeechExSpeakParam.getSpeed());
        mTextToSpeech.setDepth(toshibaTextToSpeechExSpeakParam.getDepth());
        mTextToSpeech.setVolume(toshibaTextToSpeechExSpeakParam.getVolume());

        // 読み上げモード設定
        mTextToSpeech.setReadingMode(4, 1);

        final String internalUtteranceId = putOnUtteranceCompletedListener(utteranceId, onUtteranceCompletedListener);

        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("utteranceId", internalUtteranceId);

        // 置換辞書による置換処理
        final String convertedText = (lex != null) ? lex.process(phonetic) : phonetic;

        // The result of lex.process on the phonetic input goes to synthesizePhoneticTextToFile,
        // not synthesizeToFile.
        mTextToSpeech.synthesizePhoneticTextToFile(convertedText, params, filename);
    }

    /**
     * Skips parameter handling and the language check, since no text is synthesized. The stream is
     * fixed to STREAM_MUSIC, and the caller cannot choose it here.
     */
    @Override
    public void startPlaySilence(final long durationMs, final String utteranceId,
                                 final OnUtteranceCompletedListener onUtteranceCompletedListener) {
        Preconditions.checkNotNull(utteranceId);

        // Registered before playSilence, as in the speak path, so the completion for this silence
        // reaches the caller's listener.
        final String internalUtteranceId = putOnUtteranceCompletedListener(utteranceId, onUtteranceCompletedListener);

        final HashMap<String, String> params = new HashMap<>();
        params.put("streamType", String.valueOf(AudioManager.STREAM_MUSIC));
        params.put("utteranceId", internalUtteranceId);

        mTextToSpeech.playSilence(durationMs, 1, params);
    }

    @Override
    public void stop() {
        // The listener registry is emptied before the engine is touched. The engine is asked to
        // stop only when isSpeaking reports true.
        removeAllOnUtteranceCompletedListeners();

        if (mTextToSpeech.isSpeaking()) {
            mTextToSpeech.stop();
        }
    }

    @Override
    public void shutdown() {
        // The completion listener is detached before shutdown, so the library no longer reaches
        // removeAndCallbackOnUtteranceCompletedListener for this instance.
        mTextToSpeech.setOnUtteranceCompletedListener(null);
        mTextToSpeech.shutdown();
    }

    /**
     * @param locale set to {@link TextToSpeech#setLanguage(Locale)}
     * @throws TextToSpeechExUnsupportedLocaleException
     * @throws TextToSpeechExLanguageDataMissingException
     */
    private void checkLanguageAvailability(final Locale locale)
            throws TextToSpeechExUnsupportedLocaleException, TextToSpeechExLanguageDataMissingException {
        // Worked case: if every call returns -2, the loop sleeps 100 ms thirty times (about 3 s in
        // total) and then throws on the thirty-first -2. Values of 0 or more return; -1 means
        // missing data; any other negative value means the locale is unsupported.
        int availability;
        int retryCount = 0;
        final int maxRetryCount = 30;
        final int retryWaitingInterval = 100;

        // -2: language not yet available, so wait and retry
        while (-2 == (availability =
                mTextToSpeech.isLanguageAvailable(locale))) {
            // retryCount is compared before it is incremented, so the limit allows exactly
            // maxRetryCount sleeps.
            if (maxRetryCount <= retryCount) {
                throw new TextToSpeechExUnsupportedLocaleException(String.format("%s %s",
                        this.getClass().getSimpleName(), locale.toString()));
            }
            retryCount++;

            LOGGER.debug(String.format("isLanguageAvailable()=%d retry=%d", availability, retryCount));

            try {
                // This blocks the calling thread, so the start methods can take up to about 3 s
                // before anything is spoken.
                Thread.sleep(retryWaitingInterval);
            } catch (final InterruptedException exception) {
                // An interrupt during the wait is reported the same way as a timeout, as an
                // unsupported locale.
                throw new TextToSpeechExUnsupportedLocaleException(String.format("%s %s",
                        this.getClass().getSimpleName(), locale.toString()));
            }
        }

        // Only reached once the result is no longer -2.
        if (0 <= availability) {
            return;
        } else if (-1 == availability) {
            throw new TextToSpeechExLanguageDataMissingException(String.format("%s %s",
                    this.getClass().getSimpleName(), locale.toString()));
        } else {
            throw new TextToSpeechExUnsupportedLocaleException(String.format("%s %s",
                    this.getClass().getSimpleName(), locale.toString()));
        }
    }

    /**
     * Reads files/<archiveName>/<useLimitFilename> under the app's private files directory into an
     * array sized by available(). Any IOException, including a missing file, yields null instead
     * of an exception.
     */
    private static byte[] getUseLimit(final Context context, final String archiveName, final String useLimitFilename) {
        InputStream is = null;
        try {
            final File fileName = new File(context.getFilesDir(), archiveName + "/" + useLimitFilename);
            is = new FileInputStream(fileName);
            final byte[] useLimit = new byte[is.available()];
            is.read(useLimit);
            return useLimit;
        } catch (final IOException e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (final IOException e) {
                    // A close failure is only logged and does not change the returned bytes.
                    LOGGER.error("", e);
                }
            }
        }
    }

    /**
     * Validates the archive properties and packs them into ToSpeakInitParams. Every failure is
     * reported as TextToSpeechExLanguageDataMissingException, with a message made of the key plus
     * ":key" for an absent key, ":value" for a bad list, or "[i]:value" for a bad element.
     */
    private static ToSpeakInitParams createInitParams(final String archiveName, final Properties properties)
            throws TextToSpeechExLanguageDataMissingException {
        final String useLimitFilename = properties.getProperty(PROPERTIES_KEY_USE_LIMIT_FILENAME);
        if (useLimitFilename == null) {
            throw new TextToSpeechExLanguageDataMissingException(PROPERTIES_KEY_USE_LIMIT_FILENAME + ":key");
        }

        final String lang_dic_filename = properties.getProperty(PROPERTIES_KEY_LANG_DIC_FILENAME);
        if (lang_dic_filename == null) {
            throw new TextToSpeechExLanguageDataMissingException(PROPERTIES_KEY_LANG_DIC_FILENAME + ":key");
        }

        final String voiceDicFilenamesValue = properties.getProperty(PROPERTIES_KEY_VOICE_DIC_FILENAMES);
        if (voiceDicFilenamesValue == null) {
            throw new TextToSpeechExLanguageDataMissingException(PROPERTIES_KEY_VOICE_DIC_FILENAMES + ":key");
        }
        // String.split drops trailing empty strings. For example, "a.dic, b.dic," gives two names
        // after trimming, and "," gives an empty array, which is rejected just below.
        final String[] voiceDicFilenames = voiceDicFilenamesValue.split(",");
        if (0 >= voiceDicFilenames.length) {
            throw new TextToSpeechExLanguageDataMissingException(PROPERTIES_KEY_VOICE_DIC_FILENAMES + ":value");
        }
        // An empty or blank middle entry, such as "a,,b", trims to "" at index 1 and fails with
        // "[1]:value".
        for (int i = 0; i < voiceDicFilenames.length; ++i) {
            voiceDicFilenames[i] = voiceDicFilenames[i].trim();
            if (0 >= voiceDicFilenames[i].length()) {
                throw new TextToSpeechExLanguageDataMissingException(PROPERTIES_KEY_VOICE_DIC_FILENAMES + "[" + i
                        + "]:value");
            }
        }

        final String prosDicFilenamesValue = properties.getProperty(PROPERTIES_KEY_PROS_DIC_FILENAMES);
        if (prosDicFilenamesValue == null) {
            throw new TextToSpeechExLanguageDataMissingException(PROPERTIES_KEY_PROS_DIC_FILENAMES + ":key");
        }
        final String[] prosDicFilenames = prosDicFilenamesValue.split(",");
        // The pros and syn lists must have exactly as many entries as the voice list. For example,
        // with two voice files, "p1.dic" alone fails with ":value".
        if (prosDicFilenames.length != voiceDicFilenames.length) {
            throw new TextToSpeechExLanguageDataMissingException(PROPERTIES_KEY_PROS_DIC_FILENAMES + ":value");
        }
        for (int i = 0; i < prosDicFilenames.length; ++i) {
            prosDicFilenames[i] = prosDicFilenames[i].trim();
            if (0 >= prosDicFilenames[i].length()) {
                throw new TextToSpeechExLanguageDataMissingException(PROPERTIES_KEY_PROS_DIC_FILENAMES + "[" + i
                        + "]:value");
            }
        }

        final String synDicNamesValue = properties.getProperty(PROPERTIES_KEY_SYN_DIC_NAMES);
        if (synDicNamesValue == null) {
            throw new TextToSpeechExLanguageDataMissingException(PROPERTIES_KEY_SYN_DIC_NAMES + ":key");
        }
        final String[] synDicNames = synDicNamesValue.split(",");
        if (synDicNames.length != voiceDicFilenames.length) {
            throw new TextToSpeechExLanguageDataMissingException(PROPERTIES_KEY_SYN_DIC_NAMES + ":value");
        }
        for (int i = 0; i < synDicNames.length; ++i) {
            synDicNames[i] = synDicNames[i].trim();
            if (0 >= synDicNames[i].length()) {
                throw new TextToSpeechExLanguageDataMissingException(PROPERTIES_KEY_SYN_DIC_NAMES + "[" + i
                        + "]:value");
            }
        }

        final String userlexDicFilenamesValue = properties.getProperty(PROPERTIES_KEY_USERLEX_DIC_FILENAMES);
        // An absent userlex key leaves an empty array, so no user lexicons is valid as long as all
        // three userlex keys are absent together.
        String[] userlexDicFilenames = new String[0];
        if (userlexDicFilenamesValue != null) {
            userlexDicFilenames = userlexDicFilenamesValue.split(",");
            for (int i = 0; i < userlexDicFilenames.length; ++i) {
                userlexDicFilenames[i] = userlexDicFilenames[i].trim();
                if (0 >= userlexDicFilenames[i].length()) {
                    throw new TextToSpeechExLanguageDataMissingException(PROPERTIES_KEY_USERLEX_DIC_FILENAMES + "[" + i
                            + "]:value");
                }
            }
        }

        final String userlexDicNamesValue = properties.getProperty(PROPERTIES_KEY_USERLEX_DIC_NAMES);
        String[] userlexDicNames = new String[0];
        if (userlexDicNamesValue != null) {
            userlexDicNames = userlexDicNamesValue.split(",");
            for (int i = 0; i < userlexDicNames.length; ++i) {
                userlexDicNames[i] = userlexDicNames[i].trim();
                if (0 >= userlexDicNames[i].length()) {
                    throw new TextToSpeechExLanguageDataMissingException(PROPERTIES_KEY_USERLEX_DIC_NAMES + "[" + i
                            + "]:value");
                }
            }
        }

        final String userlexDicUsesValue = properties.getProperty(PROPERTIES_KEY_USERLEX_DIC_USES);
        boolean[] userlexDicUses = new boolean[0];
        if (userlexDicUsesValue != null) {
            final String userlexDicUsesStrings[] = userlexDicUsesValue.split(",");
            userlexDicUses = new boolean[userlexDicUsesStrings.length];
            for (int i = 0; i < userlexDicUsesStrings.length; ++i) {
                userlexDicUsesStrings[i] = userlexDicUsesStrings[i].trim();
                // Only "true" and "false" are accepted, ignoring case and surrounding spaces.
                // Anything else, such as "yes", fails with that index.
                if ("true".equalsIgnoreCase(userlexDicUsesStrings[i])) {
                    userlexDicUses[i] = true;
                } else if ("false".equalsIgnoreCase(userlexDicUsesStrings[i])) {
                    userlexDicUses[i] = false;
                } else {
                    throw new TextToSpeechExLanguageDataMissingException(PROPERTIES_KEY_USERLEX_DIC_USES + "[" + i
                            + "]:value");
                }
            }
        }

        // The three userlex lists line up by index. For example, two filenames with no names key
        // gives 2 against 0 and fails.
        if (userlexDicFilenames.length != userlexDicNames.length) {
            throw new TextToSpeechExLanguageDataMissingException(PROPERTIES_KEY_USERLEX_DIC_FILENAMES + " and "
                    + PROPERTIES_KEY_USERLEX_DIC_NAMES + " are not same size");
        }
        if (userlexDicFilenames.length != userlexDicUses.length) {
            throw new TextToSpeechExLanguageDataMissingException(PROPERTIES_KEY_USERLEX_DIC_FILENAMES + " and "
                    + PROPERTIES_KEY_USERLEX_DIC_USES + " are not same size");
        }

        // archiveName is passed through so the params keep the archive directory name, and
        // getUseLimitFilename later rebuilds the file path from it.
        return new ToSpeakInitParams(archiveName,
                useLimitFilename,
                lang_dic_filename,
                voiceDicFilenames,
                prosDicFilenames,
                synDicNames,
                userlexDicFilenames,
                userlexDicNames,
                userlexDicUses);
    }

    /**
     * Runs inside the init callback after setLibInfo. Lexicon names and absolute file paths are
     * published through shared preferences, and then the enable flags are handed to the library.
     */
    private void setupUserLex(final Context context, final String archiveName, final ToSpeakInitParams params) {
        final String userlexDicFilenames[] = params.getUserLexDicFilenames();
        final String userlexDicNames[] = params.getUserLexDicNames();
        final boolean userlexDicUses[] = params.getUserLexDicUses();

        // ユーザLEX情報を書き込み
        final SharedPreferences sharedPreferences = context.getSharedPreferences("tospeak_userlex",
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        final int currentUserlexNum = userlexDicFilenames.length;
        // "num" records how many name_ID/file_ID/encode_ID entries are written in this call.
        editor.putInt("num", currentUserlexNum);

        // 辞書名、ファイル名はパースされた値で読み込み
        for (int i = 0; i < userlexDicFilenames.length; i++) {
            // Entry ids are 1-based, so array index 0 is stored under name_ID1, file_ID1 and
            // encode_ID1.
            editor.putString("name_ID" + (i + 1), userlexDicNames[i]);
            // ユーザLEXについてはファイル名はフルパスになるため、filesディレクトリ内のABS Pathで与える
            final File fileName = new File(context.getFilesDir(), archiveName + "/" + userlexDicFilenames[i]);
            // Stored as an absolute path under files/<archiveName>, because the library expects a
            // full path for user lexicon files.
            editor.putString("file_ID" + (i + 1), fileName.getAbsolutePath());
            // Every entry gets the same encode value of 0, whatever the file.
            editor.putInt("encode_ID" + (i + 1), 0);
        }

        // 辞書の利用/リセット
        editor.apply();
        // The library takes exactly six flags. Missing positions become false, and any flags past
        // index 5 are ignored. For example, uses {true,false} gives
        // {true,false,false,false,false,false}. apply() updates the in-memory preferences at once,
        // so the values above are already in place when setUserLex runs.
        final boolean[] useUserlex = {
                0 < userlexDicUses.length && userlexDicUses[0],
                1 < userlexDicUses.length && userlexDicUses[1],
                2 < userlexDicUses.length && userlexDicUses[2],
                3 < userlexDicUses.length && userlexDicUses[3],
                4 < userlexDicUses.length && userlexDicUses[4],
                5 < userlexDicUses.length && userlexDicUses[5]
        };
        // Only the enable flags are passed. The other two arguments are null.
        mTextToSpeech.setUserLex(useUserlex, null, null);
    }

}
