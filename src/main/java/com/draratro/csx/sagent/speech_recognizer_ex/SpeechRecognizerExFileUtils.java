/*
 * Names the directory for recordings inside the app's private files directory. It only builds the
 * path and does not create the directory.
 */
package com.draratro.csx.sagent.speech_recognizer_ex;

import android.content.Context;

import java.io.File;

/**
 * Where recorded speech is kept (and uploaded from).
 */
public final class SpeechRecognizerExFileUtils {

    private static final String OUTPUT_DIR = "speech_recognizer_ex_recordings";

    private SpeechRecognizerExFileUtils() {
    }

    public static String getOutputDirectory(Context context) {
        return new File(context.getFilesDir(), OUTPUT_DIR).getPath();
    }
}
