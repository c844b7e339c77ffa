/*
 * Holds the sentences, confidence values and engine type that one recognition produced. It keeps
 * the given references and returns them from its getters as they are. It does not check that the
 * two lists have the same length.
 */
package jp.co.draratro.agent.client.dialog.task.speech_recognition.impl;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.util.List;

import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionEngineType;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionResult;

/**
 * The result of speech recognition.
 */
public final class SpeechRecognitionResultImpl implements SpeechRecognitionResult {

    private final List<String> mSentences;

    private final List<Integer> mConfidences;

    private final SpeechRecognitionEngineType mSpeechRecognitionEngineType;

    /**
     * Stores the references without copying or null checks, so later changes to the caller's lists
     * show up through the getters.
     */
    public SpeechRecognitionResultImpl(final List<String> sentences, final List<Integer> confidences,
            final SpeechRecognitionEngineType speechRecognitionEngineType) {
        mSentences = sentences;
        mConfidences = confidences;
        mSpeechRecognitionEngineType = speechRecognitionEngineType;
    }

    @Override
    public List<String> getSentences() {
        return mSentences;
    }

    @Override
    public List<Integer> getConfidences() {
        return mConfidences;
    }

    @Override
    public SpeechRecognitionEngineType getSpeechRecognitionEngineType() {
        return mSpeechRecognitionEngineType;
    }

    /**
     * Lists the fields in this order: engine type, sentences, confidences. For example, sentences
     * [a, b] with confidences [80, 60] print as
     * SpeechRecognitionResultImpl{mSpeechRecognitionEngineType=..., mSentences=[a, b],
     * mConfidences=[80, 60]}.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(SpeechRecognitionResultImpl.class)
                .add("mSpeechRecognitionEngineType", mSpeechRecognitionEngineType)
                .add("mSentences", mSentences)
                .add("mConfidences", mConfidences)
                .toString();
    }

}
