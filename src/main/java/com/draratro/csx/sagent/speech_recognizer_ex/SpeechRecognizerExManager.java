package com.draratro.csx.sagent.speech_recognizer_ex;

import android.content.Context;

import com.draratro.csx.sagent.speech_recognizer_ex.google.GoogleSpeechRecognizerExEngine;
import com.draratro.csx.sagent.speech_recognizer_ex.nuance.NuanceNmtSpeechRecognizerExEngine;
import com.draratro.csx.sagent.speech_recognizer_ex.sony.SonySpeechRecognizerExEngine;
import com.draratro.csx.sagent.util.common.ResponseComplexity;

import java.util.Locale;

/**
 * Holds the selected recognition engine. Called on the thread the engines' callbacks run on (the UI
 * thread).
 */
public final class SpeechRecognizerExManager {

    private static SpeechRecognizerExEngine sEngine;
    private static boolean sUseDevelopmentServer;

    private SpeechRecognizerExManager() {
    }

    /**
     * Selects the engine; null deselects. Selecting another engine closes the one selected before.
     *
     * @throws SpeechRecognizerExUnsupportedEngineTypeException the engine cannot be created
     */
    public static synchronized void selectEngine(Context context, SpeechRecognizerExEngineType type,
            boolean useDevelopmentServer) {
        if (sEngine != null && sEngine.getEngineType() == type && sUseDevelopmentServer == useDevelopmentServer) {
            return;
        }
        if (sEngine != null) {
            sEngine.close();
            sEngine = null;
        }
        if (type == null) {
            return;
        }
        switch (type) {
            case GOOGLE:
                sEngine = new GoogleSpeechRecognizerExEngine(context, type);
                break;
            case SONY:
                sEngine = new SonySpeechRecognizerExEngine(context, type);
                break;
            default:
                sEngine = new NuanceNmtSpeechRecognizerExEngine(context, type, useDevelopmentServer);
                break;
        }
        sUseDevelopmentServer = useDevelopmentServer;
    }

    public static synchronized void start(Locale locale, String id, ResponseComplexity complexity,
            SpeechRecognizerExEngine.OnRecognitionListener listener)
            throws SpeechRecognizerExEngineNotSelectedException, SpeechRecognizerExUnsupportedLocaleException {
        if (sEngine == null) {
            throw new SpeechRecognizerExEngineNotSelectedException("no engine selected");
        }
        sEngine.start(locale, id, complexity, listener);
    }

    /** closes the selected engine (it stays selected and can start again) */
    public static synchronized void close() {
        if (sEngine != null) {
            sEngine.close();
        }
    }
}
