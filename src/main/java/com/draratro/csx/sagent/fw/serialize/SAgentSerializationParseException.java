/*
 * Raised when serialized input cannot be parsed. Each of its three constructors passes the
 * message, the cause or both unchanged to SAgentSerializationException.
 */
package com.draratro.csx.sagent.fw.serialize;

/**
 * The serialized input could not be parsed.
 */
public class SAgentSerializationParseException extends SAgentSerializationException {

    private static final long serialVersionUID = 1L;

    public SAgentSerializationParseException(String message) {
        super(message);
    }

    public SAgentSerializationParseException(Throwable cause) {
        super(cause);
    }

    public SAgentSerializationParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
