/*
 * Immutable pair of a spelling to look for in text and the reading that TextToSpeechExLex.process
 * puts in its place.
 */
package com.draratro.csx.sagent.text_to_speech_ex_lex;

import com.draratro.csx.sagent.common.util.Permanent;

import java.io.Serializable;

/**
 * TextToSpeechExLexItem
 */
public final class TextToSpeechExLexItem implements Serializable, Permanent {

    private final String mSpelling;

    /**
     * Replaces every occurrence of the spelling.
     */
    private final String mReading;

    /**
     * @param spelling
     * @param reading
     */
    public TextToSpeechExLexItem(final String spelling, final String reading) {
        mSpelling = spelling;
        mReading = reading;
    }

    public String getSpelling() {
        return mSpelling;
    }

    public String getReading() {
        return mReading;
    }

}
