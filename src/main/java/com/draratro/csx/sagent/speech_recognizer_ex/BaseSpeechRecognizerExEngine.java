package com.draratro.csx.sagent.speech_recognizer_ex;

import java.io.File;

/**
 * Common part of the engines.
 */
public abstract class BaseSpeechRecognizerExEngine implements SpeechRecognizerExEngine {

    /**
     * The WAV file for one recording: dir/name.wav (name defaults to the current time).
     *
     * @return null when dir is null or empty, which means "do not record"
     */
    protected String buildRecordingFilePathName(String dir, String name) {
        if (dir == null || dir.isEmpty()) {
            return null;
        }
        final String base = name == null || name.isEmpty() ? String.valueOf(System.currentTimeMillis()) : name;
        return new File(dir, base + ".wav").getPath();
    }
}
