/*
 * Signals that no serialization provider supports the requested spec. The message names both that
 * spec and the supported set through their string forms.
 */
package com.draratro.csx.sagent.fw.serialize.spi;

import com.draratro.csx.sagent.fw.serialize.SAgentSerializationException;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationSpec;

import java.util.Set;

/**
 * No provider supports the requested spec.
 */
public class NotSupportedSpecException extends SAgentSerializationException {

    private static final long serialVersionUID = 1L;

    public NotSupportedSpecException(SAgentSerializationSpec spec, Set<SAgentSerializationSpec> supported) {
        // A null spec or set appears as "null" through string concatenation and does not throw.
        super("Spec " + spec + " is not supported. Supported: " + supported);
    }
}
