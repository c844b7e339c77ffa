package com.draratro.csx.sagent.client.api.speech_message;

/**
 * Contains message  of sentence and silent duration
 */
public final class SpeechMessage {

    /**
     * Either field may be null, because each single-argument constructor leaves the other field
     * null. Callers must check both before use.
     */
    private final String mSentence;
    /**
     * Boxed so that null can mean "no pause". Unboxing it without a check throws
     * NullPointerException.
     */
    private final Long mSilenceDuration;

    /**
     * Contains message which can be used to play via dialog.
     * 
     * @param sentence The sentence used for speech.
     * @param silenceDuration The silence duration(msec) used for pause between sentences.
     */
    public SpeechMessage(String sentence, Long silenceDuration) {
        mSentence = sentence;
        mSilenceDuration = silenceDuration;
    }

    /**
     * Contains message which can be used to play via dialog.
     * 
     * @param sentence The sentence used for speech.
     */
    public SpeechMessage(String sentence) {
        this(sentence, null);
    }

    /**
     * Contains message which can be used to play via dialog.
     * 
     * @param silenceDuration The silence duration(msec) used for pause between sentences.
     */
    public SpeechMessage(Long silenceDuration) {
        this(null, silenceDuration);
    }

    /**
     * get sentence.
     * 
     * @return sentence
     */
    public String getSentence() {
        return mSentence;
    }

    /**
     * get silence duration.
     * 
     * @return silenceDuration
     */
    public Long getSilenceDuration() {
        return mSilenceDuration;
    }
}
