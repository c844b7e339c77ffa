/*
 * Raised by ToshibaTextToSpeechExEngine.createYomi when the headword is null, before the accent
 * position is checked. That call passes the null headword to the message constructor. Every
 * constructor only forwards its arguments to TextToSpeechExException.
 */
package com.draratro.csx.sagent.text_to_speech_ex.toshiba;

import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExException;

public final class ToshibaTextToSpeechExInvalidMidashiException extends TextToSpeechExException {
    //--------------------------------------------------
    // コンストラクタ
    //--------------------------------------------------
    public ToshibaTextToSpeechExInvalidMidashiException() {
    }

    public ToshibaTextToSpeechExInvalidMidashiException(String message) {
        super(message);
    }

    public ToshibaTextToSpeechExInvalidMidashiException(Throwable cause) {
        super(cause);
    }

    public ToshibaTextToSpeechExInvalidMidashiException(String message, Throwable cause) {
        super(message, cause);
    }
}
