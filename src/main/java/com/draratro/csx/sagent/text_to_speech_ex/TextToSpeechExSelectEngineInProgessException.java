package com.draratro.csx.sagent.text_to_speech_ex;

/**
 * エンジンの選択中にTTSの操作を行った場合にスローされる例外クラスです
 */
public final class TextToSpeechExSelectEngineInProgessException extends TextToSpeechExException {

    /**
     * コンストラクタ
     */
    public TextToSpeechExSelectEngineInProgessException() {
        super();
    }

    /**
     * コンストラクタ
     * @param message Exceptionのメッセージ
     */
    public TextToSpeechExSelectEngineInProgessException(String message) {
        // The manager passes the current engine's toString() as the message when an operation is
        // tried while an engine selection is in progress.
        super(message);
    }

    /**
     * コンストラクタ
     * @param cause Exceptionの原因オブジェクト (省略可)
     */
    public TextToSpeechExSelectEngineInProgessException(Throwable cause) {
        super(cause);
    }

    /**
     * コンストラクタ
     * @param message Exceptionのメッセージ
     * @param cause Exceptionの原因オブジェクト (省略可)
     */
    public TextToSpeechExSelectEngineInProgessException(String message, Throwable cause) {
        super(message, cause);
    }

}
