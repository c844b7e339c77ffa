package com.draratro.csx.sagent.recipe.common.presentation.implement;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * One spoken unit: TTS sentence, optional display text, silence length, remark flag and state;
 * toString shows only the sentence unless a message key is set.
 */
public final class SpeechPresentationMessage implements Cloneable, Transportable {

    /**
     * The Enum State.
     * 
     */
    public enum State implements Transportable {

        /** The Constant WORKING. */
        WORKING,

        /** The Constant OK_CONTINUED. */
        OK_CONTINUED,

        /** The Constant NG_CONTINUED. */
        NG_CONTINUED,

        /** The Constant OK_DONE. */
        OK_DONE,

        /** The Constant NG_DONE. */
        NG_DONE,

        /** The CANCELED. */
        CANCELED,

        NOT_HANDLED,
    }

    /** The m TTS sentence. */
    private String mSentence;

    /** The m display text. */
    private String mDispText;

    /** The m silence duration. */
    private Long mSilenceDuration;

    /** The m is remarks. */
    private Boolean mIsRemarks;

    /** The m state. */
    private State mState;

    private MessageKey mMessageKey;

    /**
     * Instantiates a new speech presentation message.
     * 
     * @param sentence
     *            the sentence
     */
    public SpeechPresentationMessage(String sentence) {
        // Nulls for silence, remarks and state, so getSilenceDuration reads 0 and isRemarks reads
        // false.
        this(sentence, null, null, null);
    }

    /**
     * Instantiates a new speech presentation message.
     * 
     * @param sentence
     *            the sentence
     * @param args
     *            the replacement arguments
     */
    public SpeechPresentationMessage(String sentence, String... args) {
        // The args go with the sentence to PresentationUtil.getReplacedText; silence, remark flag
        // and state stay unset.
        this(sentence, args, null, null, null);
    }

    /**
     * Instantiates a new speech presentation message.
     * 
     * @param silenceDuration
     *            the silence duration
     */
    public SpeechPresentationMessage(Long silenceDuration) {
        // A pause-only message with no sentence, only the silence length.
        this(null, silenceDuration, null, null);
    }

    /**
     * Instantiates a new speech presentation message.
     * 
     * @param sentence
     *            the sentence
     * @param silenceDuration
     *            the silence duration
     * @param isRemarks
     *            the is remarks
     * @param state
     *            the state
     */
    public SpeechPresentationMessage(String sentence, Long silenceDuration, Boolean isRemarks, State state) {
        this(sentence, null, silenceDuration, isRemarks, state);
    }

    /**
     * Instantiates a new speech presentation message.
     * 
     * @param sentence
     *            the sentence
     * @param args
     *            the replacement arguments
     * @param silenceDuration
     *            the silence duration
     * @param isRemarks
     *            the is remarks
     * @param state
     *            the state
     */
    public SpeechPresentationMessage(String sentence, String[] args, Long silenceDuration, Boolean isRemarks,
            State state) {
        // The stored sentence is the text after args are applied, not the raw template.
        mSentence = PresentationUtil.getReplacedText(sentence, args);
        mSilenceDuration = silenceDuration;
        mIsRemarks = isRemarks;
        mState = state;
    }

    /**
     * Gets the sentence.
     * 
     * @return the sentence
     */
    public String getSentence() {
        return mSentence;
    }

    /**
     * Gets the silence duration.
     * 
     * @return the silence duration
     */
    public long getSilenceDuration() {
        // An unset silence reads as 0 instead of failing on unboxing.
        return mSilenceDuration == null ? 0l : mSilenceDuration;
    }

    /**
     * Gets the checks if is remarks.
     * 
     * @return the checks if is remarks
     */
    public boolean isRemarks() {
        // An unset remark flag reads as false.
        return mIsRemarks == null ? Boolean.FALSE : mIsRemarks;
    }

    /**
     * Gets the state.
     * 
     * @return the state
     */
    public State getState() {
        return mState;
    }

    /**
     * @return the dispText
     */
    public String getDispText() {
        return mDispText;
    }

    /**
     * @param dispText
     *            the dispText to set
     * @param args
     *            the replacement arguments
     */
    public void setDispText(String dispText, String[] args) {
        mDispText = PresentationUtil.getReplacedText(dispText, args);
    }

    /**
     * @param dispText
     *            the dispText to set, without replacement arguments
     */
    public void setDispText(String dispText) {
        setDispText(dispText, null);
    }

    /**
     * @return the messageKey
     */
    public MessageKey getMessageKey() {
        return mMessageKey;
    }

    /**
     * Sets the message key.
     * 
     * @param messageKey
     *            the messageKey to set
     */
    public void setMessageKey(MessageKey messageKey) {
        mMessageKey = messageKey;
    }

    @Override
    public String toString() {

        if (mMessageKey != null) {
            return MoreObjects.toStringHelper(SpeechPresentationMessage.class).add("mSentence", mSentence)
                    .add("mDispText", mDispText).add("mIsRemarks", mIsRemarks).add("mState", mState)
                    .add("mMessageKey", mMessageKey).toString();
        }

        // Without a message key only the sentence is returned, which is null for a silence-only
        // message.
        return mSentence;
    }

}
