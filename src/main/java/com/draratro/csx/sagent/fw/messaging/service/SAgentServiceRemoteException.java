package com.draratro.csx.sagent.fw.messaging.service;

/**
 * サービスの呼び出しがリモート環境で失敗したことを示す例外です。
 */
public class SAgentServiceRemoteException extends RuntimeException {
    /**
     * This exception is unchecked, so proxied service methods can throw it without declaring it.
     */
    private static final long serialVersionUID = 4113355357196590036L;

    /**
     * 例外メッセージを与えてインスタンスを生成します。
     * 
     * @param message 例外メッセージ
     */
    public SAgentServiceRemoteException(String message) {
        super(message);
    }

    /**
     * 内部例外を与えてインスタンスを生成します。
     * 
     * @param cause 内部例外
     */
    public SAgentServiceRemoteException(Throwable cause) {
        // With only a cause, the message becomes cause.toString().
        super(cause);
    }

    /**
     * 例外メッセージと内部例外を与えてインスタンスを生成します。
     * 
     * @param message 例外メッセージ
     * @param cause 内部例外
     */
    public SAgentServiceRemoteException(String message, Throwable cause) {
        super(message, cause);
    }
}
