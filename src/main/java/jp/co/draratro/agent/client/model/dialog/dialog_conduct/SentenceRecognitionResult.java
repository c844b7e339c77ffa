/*
 * A SpeechRecognitionResult wrapping one fixed sentence as its single candidate, always reported
 * with confidence 1 and the GOOGLE engine type.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.List;

import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionEngineType;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionResult;

/**
 * 文言情報のみの音声認識結果
 */
public class SentenceRecognitionResult implements SpeechRecognitionResult {
    private final String mSentence;

    public SentenceRecognitionResult(String sentence) {
        // A null sentence is rejected with NullPointerException, so getSentences always holds
        // exactly one non-null element.
        mSentence = Preconditions.checkNotNull(sentence);
    }

    @Override
    public SpeechRecognitionEngineType getSpeechRecognitionEngineType() {
        return SpeechRecognitionEngineType.GOOGLE;
    }

    @Override
    public List<String> getSentences() {
        return Collections.singletonList(mSentence);
    }

    @Override
    public List<Integer> getConfidences() {
        // The single confidence is the fixed value 1, paired by index with the one sentence.
        return Collections.singletonList(1);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(SentenceRecognitionResult.class)
                .add("mSentence", mSentence)
                .toString();
    }
}
