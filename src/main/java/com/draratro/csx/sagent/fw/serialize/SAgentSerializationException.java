/*
 * Unchecked base exception for serialization failures, so callers can catch it apart from
 * IOException without declaring it.
 */
package com.draratro.csx.sagent.fw.serialize;

public class SAgentSerializationException extends RuntimeException {

    private static final long serialVersionUID = -4078431294293871432L;

    public SAgentSerializationException(Throwable cause) {
        super(cause);
    }

    public SAgentSerializationException(String message) {
        super(message);
    }

    public SAgentSerializationException(String message, Throwable cause) {
        super(message, cause);
    }

}
