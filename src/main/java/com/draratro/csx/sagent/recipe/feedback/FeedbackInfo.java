/*
 * Carries one feedback record: a USER or AGENT type, a reason, and either a sentence with its
 * string id or presentation JSON with a UUID, depending on which constructor is used. Fields are
 * set only by the constructors and read through getters.
 */
package com.draratro.csx.sagent.recipe.feedback;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.UUID;

/**
 * フィードバック情報を表す
 *
 */
public class FeedbackInfo implements Transportable {

    /**
     * The sentence constructor overwrites this default, even with null, while the presentation
     * constructor leaves it empty.
     */
    private String mSentence = "";

    private FeedbackType mFeedbackType;

    private String mSentenceUniqueId;

    private String mReason;

    private String mPresentationJsonData;

    private UUID mPresentationUniqueId;

    /**
     * The two constructors differ only in the third parameter, String versus UUID, so a literal
     * null there needs a cast to compile.
     */
    public FeedbackInfo(FeedbackType feedbackType, String sentence, String sentenceUniqueId, String reason) {
        mFeedbackType = feedbackType;
        mSentence = sentence;
        mSentenceUniqueId = sentenceUniqueId;
        mReason = reason;
    }

    /**
     * The sentence fields stay unset here, so getSentenceUniqueId returns null and getSentence
     * returns the empty default.
     */
    public FeedbackInfo(FeedbackType feedbackType, String presentationJsonData, UUID presentationUniqueId, String reason) {
        mFeedbackType = feedbackType;
        mPresentationJsonData = presentationJsonData;
        mPresentationUniqueId = presentationUniqueId;
        mReason = reason;
    }

    /**
     * フィードバックの対象文がユーザ発話だったのか応答文だったのかを表す。
     * <ul>
     * <li>USER : ユーザ発話</li>
     * <li>AGENT : 応答文</li>
     * </ul>
     */
    public enum FeedbackType implements Transportable {
        USER, AGENT
    }

    public FeedbackType getFeedbackType() {
        return mFeedbackType;
    }

    public UUID getPresentationUniqueId() {
        return mPresentationUniqueId;
    }

    public String getPresentationJsonData() {
        return mPresentationJsonData;
    }

    public String getSentence() {
        return mSentence;
    }

    public String getSentenceUniqueId() {
        return mSentenceUniqueId;
    }

    public String getReason() {
        return mReason;
    }

}
