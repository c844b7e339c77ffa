package com.draratro.csx.sagent.text_to_speech_ex;

/**
 * 未対応のエンジンタイプを使用した場合にスローされる例外クラスです
 */
public final class TextToSpeechExUnsupportedEngineTypeException extends TextToSpeechExException {

    /**
     * コンストラクタ
     */
    public TextToSpeechExUnsupportedEngineTypeException() {
        super();
    }

    /**
     * コンストラクタ
     * @param message Exceptionのメッセージ
     */
    public TextToSpeechExUnsupportedEngineTypeException(String message) {
        // When engine composition raises this, the manager reports onSelectEngineFailed to the
        // listener instead of rethrowing it.
        super(message);
    }

    /**
     * コンストラクタ
     * @param cause Exceptionの原因オブジェクト (省略可)
     */
    public TextToSpeechExUnsupportedEngineTypeException(Throwable cause) {
        super(cause);
    }

    /**
     * コンストラクタ
     * @param message Exceptionのメッセージ
     * @param cause Exceptionの原因オブジェクト (省略可)
     */
    public TextToSpeechExUnsupportedEngineTypeException(String message, Throwable cause) {
        super(message, cause);
    }

}
