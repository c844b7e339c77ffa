package com.draratro.csx.sagent.text_to_speech_ex;

/**
 * A subclass of {@link TextToSpeechExException} for missing language data of an {@link TextToSpeechExEngine}.
 */
public final class TextToSpeechExLanguageDataMissingException extends TextToSpeechExException {

    /**
     * Declared by createEngine, where it can come only from an engine constructor; the factory's
     * own lookup never raises it.
     */
    public TextToSpeechExLanguageDataMissingException() {
        super();
    }

    public TextToSpeechExLanguageDataMissingException(final String message) {
        super(message);
    }

    public TextToSpeechExLanguageDataMissingException(final Throwable cause) {
        super(cause);
    }

    public TextToSpeechExLanguageDataMissingException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
