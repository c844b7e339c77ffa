package com.draratro.csx.sagent.speech_recognizer_ex;

/**
 * The selected engine cannot recognise the locale.
 */
public class SpeechRecognizerExUnsupportedLocaleException extends Exception {

    private static final long serialVersionUID = 1L;

    public SpeechRecognizerExUnsupportedLocaleException(String message) {
        super(message);
    }
}
