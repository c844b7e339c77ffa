package com.draratro.csx.sagent.core.common.recipe_manager;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Sentence input for RecipeManager, holding one or more sentences with their confidences.
 * 
 * Sentences can be acquired using {@link #getSentences()}.
 * Confidences can be acquired using {@link #getConfidences()}.
 * The first sentence can be acquired using {@link #getSentence()}.
 * When constructed from a single sentence, its confidence is set to -1.
 */
public final class RecipeManagerSentence extends RecipeManagerInput
{
    /** Sentences */
    private List<String> mSentences = new ArrayList<String>();

    /** Confidences of each sentence from 0 to 100. -1 if the value is undetermined. */
    private List<Integer> mConfidences = new ArrayList<Integer>();

    /** TimeStamp. Will be used to evaluate approximate speech start time. */
    private Calendar mTimestamp;

    private boolean mIsRecorded;

    /** Recognizer name, which contains RecognizerId. */
    private final String mRecognizerName;

    /**
     * Constructs an instance of {@link RecipeManagerSentence}.
     * 
     * @param sentence
     *            Sentence.
     * @param timestamp
     *            TimeStamp. Will be used to evaluate approximate speech start time.
     * @param isRecorded
     *            log record control.
     * @param sentenceUniqueId
     *            SentenceUniqueId string.
     * @param recognizerName
     *            RecognizerName
     * @param interactionId
     *            Interaction ID. It should be actual interaction ID string when interaction is on. Null otherwise.
     */
    public RecipeManagerSentence(final String sentence, final Calendar timestamp, final boolean isRecorded,
            final String sentenceUniqueId, final String recognizerName, final String interactionId)
    {
        super(sentenceUniqueId, interactionId);

        // Set sentence and confidence -1
        mSentences.add(sentence);
        mConfidences.add(-1);
        mTimestamp = timestamp;
        mIsRecorded = isRecorded;
        mRecognizerName = recognizerName;
    }

    /**
     * Constructs an instance of {@link RecipeManagerSentence}.
     * 
     * @param sentences
     *            Sentences. Should not be null, and should contain at least 1 element.
     * @param confidences
     *            Confidences of each sentence from 0 to 100. -1 if the value is undetermined.
     *            Should not null, and the size should be same as {@link #mSentences}.
     * @param timestamp
     *            TimeStamp. Will be used to evaluate approximate speech start time.
     * @param isRecorded
     *            log record control.
     * @param sentenceUniqueId
     *            SentenceUniqueId string. Should not be null.
     * @param recognizerName
     *            RecognizerName
     * @param interactionId
     *            Interaction ID. It should be actual interaction ID string when interaction is on. Null otherwise.
     */
    public RecipeManagerSentence(final List<String> sentences, final List<Integer> confidences,
            final Calendar timestamp, final boolean isRecorded,
            final String sentenceUniqueId, final String recognizerName, final String interactionId)
    {
        super(sentenceUniqueId, interactionId);

        // Only null or empty sentences and null confidences are rejected. Lists of different
        // lengths are accepted, and toString tolerates that.
        if ((sentences == null) || (sentences.size() == 0) || (confidences == null))
        {
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "RecipeManagerSentence() is called illegally");
        }
        // The lists are stored as passed, not copied, so later changes by the caller show through
        // here.
        mSentences = sentences;
        mConfidences = confidences;
        mTimestamp = timestamp;
        mIsRecorded = isRecorded;
        mRecognizerName = recognizerName;
    }

    public boolean isRecorded()
    {
        return mIsRecorded;
    }

    /**
     * Returns the sentence with the index of 0, that is, mSentences.get(0);
     * 
     * @return {@link #mSentences}.get(0)
     */
    public String getSentence()
    {
        // Each constructor stores at least one sentence, so index 0 exists unless the list is
        // emptied afterwards.
        return mSentences.get(0);
    }

    /**
     * Returns sentences.
     * 
     * @return {@link #mSentences}.
     */
    public List<String> getSentences()
    {
        return mSentences;
    }

    /**
     * Returns confidences.
     * 
     * @return {@link #mConfidences}.
     */
    public List<Integer> getConfidences()
    {
        return mConfidences;
    }

    /**
     * Returns timestamp when user spoke.
     * 
     * @return TimeStamp. Will be used to evaluate approximate speech start time.
     */
    public Calendar getTimestamp()
    {
        return mTimestamp;
    }

    @Override
    public String toString()
    {
        // A null timestamp throws NullPointerException here.
        StringBuilder sb = new StringBuilder(super.toString() + ":" + mTimestamp.toString() + ":" + mIsRecorded + ":");
        // Set sentences.
        for (int index = 0; index < mSentences.size(); index++)
        {
            sb.append("[");
            // A missing confidence for an index prints as empty. Example: sentences "a","b" with
            // confidences [80] give "[80:a][:b]".
            sb.append(index < mConfidences.size() ? (Serializable) mConfidences.get(index) : "");
            sb.append(":");
            sb.append(mSentences.get(index));
            sb.append("]");
        }
        sb.append(":").append(mRecognizerName);
        return sb.toString();
    }

    public String getRecognizerName()
    {
        return mRecognizerName;
    }
}
