package com.draratro.csx.sagent.text_to_speech_ex;

/**
 * 未対応のロケールを使用した場合にスローされる例外クラスです
 */
public final class TextToSpeechExUnsupportedLocaleException extends TextToSpeechExException {

    /**
     * コンストラクタ
     */
    public TextToSpeechExUnsupportedLocaleException() {
        super();
    }

    /**
     * コンストラクタ
     * @param message Exceptionのメッセージ
     */
    public TextToSpeechExUnsupportedLocaleException(String message) {
        // Thrown by the speak and synthesize calls, and also during engine composition, where the
        // manager turns it into onSelectEngineFailed.
        super(message);
    }

    /**
     * コンストラクタ
     * @param cause Exceptionの原因オブジェクト (省略可)
     */
    public TextToSpeechExUnsupportedLocaleException(Throwable cause) {
        super(cause);
    }

    /**
     * コンストラクタ
     * @param message Exceptionのメッセージ
     * @param cause Exceptionの原因オブジェクト (省略可)
     */
    public TextToSpeechExUnsupportedLocaleException(String message, Throwable cause) {
        super(message, cause);
    }

}
