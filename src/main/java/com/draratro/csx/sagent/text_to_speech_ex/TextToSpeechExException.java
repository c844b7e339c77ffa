package com.draratro.csx.sagent.text_to_speech_ex;

/**
 * An exception abstract class extending {@link Exception}. This is the base class for the TextToSpeechEx exceptions.
 */
public abstract class TextToSpeechExException extends Exception {

    /**
     * Constructors are protected and only forward to Exception. Catch this type to handle every
     * TextToSpeechEx failure.
     */
    protected TextToSpeechExException() {
        super();
    }

    protected TextToSpeechExException(final String message) {
        super(message);
    }

    protected TextToSpeechExException(final Throwable cause) {
        super(cause);
    }

    protected TextToSpeechExException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
