package com.draratro.csx.sagent.speech_recognizer_ex;

/**
 * start() was called before an engine was selected.
 */
public class SpeechRecognizerExEngineNotSelectedException extends Exception {

    private static final long serialVersionUID = 1L;

    public SpeechRecognizerExEngineNotSelectedException(String message) {
        super(message);
    }
}
