/*
 * Serialization error whose message is a reflective dump of the fields of the object passed in.
 */
package com.draratro.csx.sagent.fw.serialize;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class NotSAgentSerializableException extends SAgentSerializationException {

    private static final long serialVersionUID = 4265156512377248022L;

    public NotSAgentSerializableException(Object clazz) {
        super(ToStringBuilder.reflectionToString(clazz));
    }

}
