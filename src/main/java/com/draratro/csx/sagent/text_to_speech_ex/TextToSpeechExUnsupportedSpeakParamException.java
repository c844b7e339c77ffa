package com.draratro.csx.sagent.text_to_speech_ex;

/**
 * 未対応の読み上げ設定を使用した場合にスローされる例外クラスです
 */
public final class TextToSpeechExUnsupportedSpeakParamException extends TextToSpeechExException {

    /**
     * コンストラクタ
     */
    public TextToSpeechExUnsupportedSpeakParamException() {
        super();
    }

    /**
     * コンストラクタ
     * @param message Exceptionのメッセージ
     */
    public TextToSpeechExUnsupportedSpeakParamException(String message) {
        // Comes from the engine's speak and synthesize calls. The manager does not catch it, so it
        // reaches the caller unchanged.
        super(message);
    }

    /**
     * コンストラクタ
     * @param cause Exceptionの原因オブジェクト (省略可)
     */
    public TextToSpeechExUnsupportedSpeakParamException(Throwable cause) {
        super(cause);
    }

    /**
     * コンストラクタ
     * @param message Exceptionのメッセージ
     * @param cause Exceptionの原因オブジェクト (省略可)
     */
    public TextToSpeechExUnsupportedSpeakParamException(String message, Throwable cause) {
        super(message, cause);
    }

}
