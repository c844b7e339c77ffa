/*
 * Parse exception for grammar errors in text formats. Its three constructors pass the message and
 * the cause straight to the parse exception superclass.
 */
package com.draratro.csx.sagent.fw.serialize;

/**
 * JSONのような文法がなにかしら存在するシリアル化フォーマットで
 * 文法エラーが存在する際に発生する例外
 */
public class SAgentSerializationSyntaxException
            extends SAgentSerializationParseException {

    private static final long serialVersionUID = 5489191062115183027L;

    public SAgentSerializationSyntaxException(String message) {
        super(message);
    }

    public SAgentSerializationSyntaxException(Throwable cause) {
        super(cause);
    }

    public SAgentSerializationSyntaxException(String message, Throwable cause) {
        super(message, cause);
    }

}
