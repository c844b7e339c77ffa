/*
 * Maps the app-level engine choices to the recognizer library's engine types, one constant per
 * listed library type, and converts in both directions. The reverse lookup falls back to GOOGLE
 * for any type it does not match.
 */
package jp.co.draratro.agent.client.dialog.task.speech_recognition;

import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerExEngineType;

public enum SpeechRecognitionEngineType {
    GOOGLE(SpeechRecognizerExEngineType.GOOGLE),
    NUANCE_NORMAL(SpeechRecognizerExEngineType.NUANCE_NORMAL),
    NUANCE_RECORD(SpeechRecognizerExEngineType.NUANCE_RECORD),
    NUANCE_VOCON(SpeechRecognizerExEngineType.NUANCE_VOCON),
    SONY(SpeechRecognizerExEngineType.SONY);

    private final SpeechRecognizerExEngineType mValue;

    SpeechRecognitionEngineType(SpeechRecognizerExEngineType value) {
        mValue = value;
    }

    public SpeechRecognizerExEngineType getSpeechRecognizerExEngineType() {
        return mValue;
    }

    public static SpeechRecognitionEngineType fromSpeechRecognizerExEngineType(SpeechRecognizerExEngineType value) {
        // A linear search over values() in which equals is called on the stored non-null value, so
        // a null argument matches nothing and yields GOOGLE.
        for (SpeechRecognitionEngineType engineType : values()) {
            if (engineType.mValue.equals(value)) {
                return engineType;
            }
        }
        return GOOGLE;
    }
}
