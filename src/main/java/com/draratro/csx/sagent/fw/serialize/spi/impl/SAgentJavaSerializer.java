/*
 * Serializes with Java object streams, writing and reading one object per call; the type argument
 * is ignored in both directions, and the class of the object is restored from the stream itself.
 */
package com.draratro.csx.sagent.fw.serialize.spi.impl;

import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationException;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationSpec;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

/**
 * {@link DefaultSpec#JAVA_1} に対応するデフォルトのバイナリシリアライザ。
 */
public class SAgentJavaSerializer extends SAgentSerializer {

    public static final SAgentSerializationSpec SPEC = DefaultSpec.JAVA_1;

    public SAgentJavaSerializer() {
        super(SPEC);
    }

    @Override
    public void serialize(Object obj, OutputStream out, Type type) throws IOException {
        // A new ObjectOutputStream writes its own stream header, so each serialized object must be
        // read with its own new ObjectInputStream, as deserialize does.
        ObjectOutputStream s = new ObjectOutputStream(out);
        s.writeObject(obj);
    }

    @Override
    public Object deserialize(InputStream in, Type type) throws IOException {
        try {
            ObjectInputStream s = new ObjectInputStream(in);
            return s.readObject();
        } catch (ClassNotFoundException e) {
            // Wrapped because the method only declares IOException.
            throw new SAgentSerializationException("Class of a serialized object cannot be found.", e);
        }
    }

    @Override
    protected Type resolveNotSpecifiedMark() {
        // null is returned because the type is ignored by both methods here.
        return null;
    }
}
