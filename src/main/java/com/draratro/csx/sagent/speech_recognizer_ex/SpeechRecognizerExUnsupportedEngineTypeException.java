package com.draratro.csx.sagent.speech_recognizer_ex;

/**
 * The engine does not handle the requested engine type.
 */
public class SpeechRecognizerExUnsupportedEngineTypeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SpeechRecognizerExUnsupportedEngineTypeException(String message) {
        super(message);
    }
}
