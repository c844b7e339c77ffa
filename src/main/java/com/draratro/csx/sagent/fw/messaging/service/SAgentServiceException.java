package com.draratro.csx.sagent.fw.messaging.service;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.fw.common.CodeProvider;
import com.draratro.csx.sagent.fw.util.Assertions;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * SAgent Frameworkにおいてチェック例外として扱う例外の基底クラスです。
 * 
 * @see Exception
 */
@Deprecated
public class SAgentServiceException extends Exception implements CodeProvider, Transportable {
    private static final long serialVersionUID = -1406335146371236346L;

    /** このインスタンスに関連づけられた識別文字列です。 */
    private final String mCode;


    /**
     * 識別文字列を与えてインスタンスを生成します。
     *
     * @param code 識別文字列
     * @throws NullPointerException {@code code} が null の場合。
     */
    public SAgentServiceException(String code) {
        // The cause and the message are both null, so getMessage() returns null.
        this(code, null);
    }

    /**
     * 識別文字列と内部例外を与えてインスタンスを生成します。
     *
     * @param code 識別文字列
     * @param cause 内部例外
     * @throws NullPointerException {@code code} が null の場合。
     */
    public SAgentServiceException(String code, Throwable cause) {
        // The message stays null. It is not derived from the cause.
        this(code, cause, null);
    }

    /**
     * 識別文字列、内部例外、例外メッセージを与えてインスタンスを生成します。
     *
     * @param code 識別文字列
     * @param cause 内部例外
     * @param message 例外メッセージ
     * @throws NullPointerException {@code code} が null の場合。
     */
    public SAgentServiceException(String code, Throwable cause, String message) {
        super(message, cause);
        // The check runs after super(), so a null code throws NullPointerException from the
        // constructor.
        mCode = Assertions.notNull(code, "code");
    }


    /**
     * このインスタンスに関連づけられた識別文字列を取得します。
     */
    @Override
    public String getCode() {
        // This is never null, because the constructor rejects null.
        return mCode;
    }

    /**
     * フィールドを列挙した文字列を返します。
     *
     * @return フィールドを列挙した文字列
     */
    @Override
    public String toString() {
        // とりあえず reflectionToString() を返す
        return ToStringBuilder.reflectionToString(this);
    }
}
