/*
 * Names the four speech engines the factory can build, each tied to a fixed integer code from 0 to
 * 3.
 */
package com.draratro.csx.sagent.text_to_speech_ex;

public enum TextToSpeechExEngineType {
    GOOGLE(0),
    TOSHIBA(1),
    ACAPELA(2),
    CEREPROC(3);

    private final int mIntValue;

    TextToSpeechExEngineType(final int intValue) {
        mIntValue = intValue;
    }

    public int getIntValue() {
        return mIntValue;
    }

    public static TextToSpeechExEngineType fromInt(final int intValue) {
        for (final TextToSpeechExEngineType engineType : TextToSpeechExEngineType.values()) {
            if (engineType.getIntValue() == intValue) {
                return engineType;
            }
        }
        // Any code without a match, such as 4 or -1, ends here.
        throw new IllegalArgumentException();
    }
}
