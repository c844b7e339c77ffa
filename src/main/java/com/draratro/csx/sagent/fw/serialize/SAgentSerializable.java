package com.draratro.csx.sagent.fw.serialize;

/**
 * Marker for types that the SAgent serializers are meant to carry as they are.
 * ThrowableWrapper keeps a throwable of this type itself instead of recording its class and message.
 */
public interface SAgentSerializable {
}
