/*
 * Static entry points that turn a spec into a serializer by looking up a provider for the spec and
 * asking it to create one. The no-argument form uses JSON_1.
 */
package com.draratro.csx.sagent.fw.serialize;

import com.draratro.csx.sagent.fw.serialize.spi.SAgentCharacterBasedSerializer;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentSerializer;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentSerializerProvider;

public final class SAgentSerialization {
    
    public static final SAgentSerializationSpec DEFAULT = DefaultSpec.JSON_1;

    private SAgentSerialization() {
    }
    
    public static SAgentSerializer createSerializer() {
        return createSerializer(DEFAULT);
    }

    public static SAgentSerializer createSerializer(SAgentSerializationSpec spec) {
        SAgentSerializerProvider provider = SAgentSerializerProvider.loadProvider(spec);
        return provider.create(spec);
    }
    
    /**
     * Checks isCharacterBased first, so a spec such as JAVA_1 fails with IllegalArgumentException
     * before the cast below is reached.
     */
    public static SAgentCharacterBasedSerializer createCharacterBasedSerializer(SAgentSerializationSpec spec) {
        if (!spec.isCharacterBased()) {
            throw new IllegalArgumentException("createCharacterBasedSerializer() accepts only spec that "
                    + "spec.isCharacterBased() returns true."
            );
        }
        
        return (SAgentCharacterBasedSerializer) createSerializer(spec);
    }
}
