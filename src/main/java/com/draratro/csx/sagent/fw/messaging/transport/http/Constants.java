package com.draratro.csx.sagent.fw.messaging.transport.http;

import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationSpec;

/**
 * Constants of the HTTP message transport.
 */
public final class Constants {

    /** the spec used when a request names none (the client sends X-Serialization-Spec: JSON_1) */
    public static final SAgentSerializationSpec SERIALIZATION_SPEC = DefaultSpec.JSON_1;

    private Constants() {
    }
}
