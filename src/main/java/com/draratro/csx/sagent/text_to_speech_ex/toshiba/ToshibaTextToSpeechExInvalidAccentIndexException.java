/*
 * Raised by ToshibaTextToSpeechExEngine.createYomi, through the no-argument constructor, when a
 * non-negative accent position falls on or past the headword's last character. The other
 * constructors only forward a message and/or cause to TextToSpeechExException.
 */
package com.draratro.csx.sagent.text_to_speech_ex.toshiba;

import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExException;

public final class ToshibaTextToSpeechExInvalidAccentIndexException extends TextToSpeechExException {
    //--------------------------------------------------
    // コンストラクタ
    //--------------------------------------------------
    public ToshibaTextToSpeechExInvalidAccentIndexException() {
    }

    public ToshibaTextToSpeechExInvalidAccentIndexException(String message) {
        super(message);
    }

    public ToshibaTextToSpeechExInvalidAccentIndexException(Throwable cause) {
        super(cause);
    }

    public ToshibaTextToSpeechExInvalidAccentIndexException(String message, Throwable cause) {
        super(message, cause);
    }
}
