/*
 * Checked exception in the TextToSpeechEx family whose four constructors pass a message, a cause
 * or both straight to the base class.
 */
package com.draratro.csx.sagent.text_to_speech_ex;

/**
 * A subclass of {@link TextToSpeechExException}.
 */
public final class TextToSpeechExEngineNotSelectedException extends TextToSpeechExException {

    public TextToSpeechExEngineNotSelectedException() {
        super();
    }

    public TextToSpeechExEngineNotSelectedException(final String message) {
        super(message);
    }

    /**
     * As with Exception, the message here becomes the cause's toString().
     */
    public TextToSpeechExEngineNotSelectedException(final Throwable cause) {
        super(cause);
    }

    public TextToSpeechExEngineNotSelectedException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
