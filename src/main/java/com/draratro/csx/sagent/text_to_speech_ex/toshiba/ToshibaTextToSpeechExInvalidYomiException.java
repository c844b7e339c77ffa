/*
 * Raised by ToshibaTextToSpeechExEngine.createPhonetic, always through the no-argument
 * constructor, for a null or empty reading, a character outside its table, a second accent mark,
 * or an accent mark at the start or end.
 */
package com.draratro.csx.sagent.text_to_speech_ex.toshiba;

import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExException;

public final class ToshibaTextToSpeechExInvalidYomiException extends TextToSpeechExException {
    //--------------------------------------------------
    // コンストラクタ
    //--------------------------------------------------
    public ToshibaTextToSpeechExInvalidYomiException() {
    }

    public ToshibaTextToSpeechExInvalidYomiException(String message) {
        super(message);
    }

    public ToshibaTextToSpeechExInvalidYomiException(Throwable cause) {
        super(cause);
    }

    public ToshibaTextToSpeechExInvalidYomiException(String message, Throwable cause) {
        super(message, cause);
    }
}
