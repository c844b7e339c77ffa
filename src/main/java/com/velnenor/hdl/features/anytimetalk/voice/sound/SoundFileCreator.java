/*
 * Turns text into audio files with the platform TextToSpeech engine, but only when the default
 * engine is Google's and the device locale is supported. The engine initializes asynchronously, so
 * create does nothing until the init callback has set mIsInitTts. Each text is then synthesized to
 * the file named alongside it, with that file name as the utterance ID. The progress listener
 * shuts the engine down once the utterance whose ID equals the last name in the
 * tts_output_filename resource array finishes or fails; release also shuts it down directly.
 */
package com.velnenor.hdl.features.anytimetalk.voice.sound;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.R;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

class SoundFileCreator {

    private static final String PACKAGE_GOOGLE_TTS = "com.google.android.tts";

    private static Class<SoundFileCreator> LOG_TAG = SoundFileCreator.class;

    private final Context mContext;
    private final TextToSpeech mGoogleTts;
    /**
     * Written from the init callback; until it is true, every create call returns early.
     */
    private boolean mIsInitTts = false;

    SoundFileCreator(Context context) {
        mContext = context;
        mGoogleTts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    HostAppLog.d(LOG_TAG, "Tts is initialized: success");
                    mIsInitTts = true;
                }
            }
        });
    }

    /**
     * The arrays are paired by index: outputFileNames[i] receives the speech for inputData[i]. The
     * names serve both as file paths and as utterance IDs.
     */
    void create(String[] outputFileNames, String[] inputData) {

        // Mismatched lengths abort before any synthesis, so no partial set is written.
        if (inputData.length != outputFileNames.length) {
            HostAppLog.d(LOG_TAG, "Create sound files error: Number of input data and number of"
                    + " output data do not match");
            return;
        }

        if (!isGoogleTtsAvailable()) {
            HostAppLog.d(LOG_TAG, "Google tts is unavailable");
            return;
        }

        Locale locale = Locale.getDefault();
        // The language is set from the default locale on each call, the same locale checked in
        // isGoogleTtsAvailable.
        mGoogleTts.setLanguage(locale);

        // A null feature set is treated as voice data not being installed, and it stops the run.
        Set<String> features = getFeatures(locale);
        if (features == null) {
            HostAppLog.d(LOG_TAG, "Language data is not downloaded");
            return;
        }

        for (int index = 0; index < inputData.length; index++) {
            File wavFile = new File(outputFileNames[index]);
            // A failed queueing is logged, and the loop continues with the next file.
            if (!synthesizeToFile(outputFileNames[index], inputData[index], wavFile)) {
                HostAppLog.d(LOG_TAG, "Synthesize to file error: " + outputFileNames[index]);
            }
            mGoogleTts.setOnUtteranceProgressListener(mUtteranceListener);
        }
        HostAppLog.d(LOG_TAG, "Sound file is created");
    }

    void release() {
        mGoogleTts.shutdown();
    }

    private boolean synthesizeToFile(String utteranceId, String text, File file) {
        // API 21 added the File-based synthesizeToFile; older levels use the map-and-path form,
        // with the utterance ID passed as a parameter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return googleTtsSynthesizeToFile(utteranceId, text, file);
        } else {
            return googleTtsSynthesizeToFile_under_api21(utteranceId, text, file);
        }
    }

    @TargetApi(21)
    private boolean googleTtsSynthesizeToFile(String utteranceId, String text, File file) {
        return mGoogleTts.synthesizeToFile(text, null, file, utteranceId)
                == TextToSpeech.SUCCESS;
    }

    private boolean googleTtsSynthesizeToFile_under_api21(String utteranceId, String text, File
            file) {
        HashMap<String, String> param = new HashMap<>();
        param.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
        return mGoogleTts.synthesizeToFile(text, param, file.getPath())
                == TextToSpeech.SUCCESS;
    }

    private final UtteranceProgressListener mUtteranceListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
            HostAppLog.d(LOG_TAG, "onStart: " + utteranceId);
        }

        @Override
        public void onDone(String utteranceId) {
            HostAppLog.d(LOG_TAG, "onDone: " + utteranceId);
            String[] fileNames = getOutputFilenames();
            // release runs only when the ID equals the last name in the tts_output_filename array;
            // every other ID is just logged.
            if (utteranceId.equals(fileNames[fileNames.length - 1])) {
                release();
            }
        }

        @Override
        public void onError(String utteranceId) {
            HostAppLog.d(LOG_TAG, "onError: " + utteranceId);
            String[] fileNames = getOutputFilenames();
            if (utteranceId.equals(fileNames[fileNames.length - 1])) {
                release();
            }
        }

        @Override
        public void onError(String utteranceId, int errorCode) {
            HostAppLog.d(LOG_TAG, "onError: " + utteranceId);
            String[] fileNames = getOutputFilenames();
            if (utteranceId.equals(fileNames[fileNames.length - 1])) {
                release();
            }
        }
    };

    private String[] getOutputFilenames() {
        return mContext.getResources().getStringArray(R.array.tts_output_filename);
    }

    /**
     * Checks run in order: init finished, then the default engine is the Google package, then
     * locale support. Any failure returns false.
     */
    public boolean isGoogleTtsAvailable() {
        if (!mIsInitTts) {
            HostAppLog.d(LOG_TAG, "Text to speech is not initialized");
            return false;
        }

        if (!mGoogleTts.getDefaultEngine().equals(PACKAGE_GOOGLE_TTS)) {
            HostAppLog.d(LOG_TAG, "DefaultEngine is not Google tts");
            return false;
        }

        Locale locale = Locale.getDefault();
        int isLanguageAvailable = mGoogleTts.isLanguageAvailable(locale);
        HostAppLog.d(LOG_TAG, "Google tts for " + locale + " language available state: "
                + isLanguageAvailable);

        boolean isAvailable = false;
        // A country, variant or plain-language match counts as available; missing data,
        // unsupported and any other code do not.
        switch (isLanguageAvailable) {
            case TextToSpeech.LANG_COUNTRY_AVAILABLE:
            case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
            case TextToSpeech.LANG_AVAILABLE:
                isAvailable = true;
                break;
            case TextToSpeech.LANG_MISSING_DATA:
            case TextToSpeech.LANG_NOT_SUPPORTED:
            default:
                break;
        }

        return isAvailable;
    }

    private Set<String> getFeatures(Locale locale) {

        Set<String> features;
        // From API 23 the features come from the current voice, or null when no voice is set;
        // older levels query by locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Voice voice = mGoogleTts.getVoice();
            if (voice != null) {
                features = voice.getFeatures();
            } else {
                features = null;
            }
        } else {
            features = mGoogleTts.getFeatures(locale);
        }
        HostAppLog.d(LOG_TAG, "tts features: " + features);
        return features;
    }
}
