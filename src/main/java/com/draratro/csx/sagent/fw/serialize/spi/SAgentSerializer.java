/*
 * Base class for serializers bound to one spec. Subclasses supply stream-based serialize and
 * deserialize and the type to use when none is given, and this class builds typed, byte-array and
 * clone helpers on top. When no type is given, writing passes TYPE_NOT_SPECIFIED_MARK, while
 * reading asks the subclass through resolveNotSpecifiedMark.
 */
package com.draratro.csx.sagent.fw.serialize.spi;

import com.draratro.csx.sagent.fw.serialize.SAgentSerializationSpec;
import com.draratro.csx.sagent.fw.util.Assertions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

public abstract class SAgentSerializer {

    /**
     * Identity marker: an anonymous Type equal only to itself, which tells the subclass that the
     * caller gave no type.
     */
    protected static final Type TYPE_NOT_SPECIFIED_MARK = new Type() {
    };

    private final SAgentSerializationSpec mSpec;

    protected SAgentSerializer(SAgentSerializationSpec spec) {
        mSpec = Assertions.notNull(spec, "spec");
    }

    public final SAgentSerializationSpec getSpec() {
        return mSpec;
    }

    public String getContentType() {
        return mSpec.getContentType();
    }

    public final boolean isCharactorBased() {
        return mSpec.isCharacterBased();
    }

    public final void serialize(
            Object object, OutputStream out) throws IOException {

        serialize(object, out, TYPE_NOT_SPECIFIED_MARK);
    }

    public abstract void serialize(
            Object object, OutputStream out, Type type) throws IOException;

    public abstract Object deserialize(InputStream in, Type type) throws IOException;

    public final <T> T deserialize(InputStream in, Class<T> clazz) throws IOException {
        
        // clazz.cast throws ClassCastException if the subclass returns an object of another type,
        // and lets null through.
        return clazz.cast(deserialize(in, (Type) clazz));
    }

    public final Object deserialize(InputStream in) throws IOException {
        
        return deserialize(in, resolveNotSpecifiedMark());
    }

    public final byte[] serialize(Object object) {

        return serialize(object, TYPE_NOT_SPECIFIED_MARK);
    }

    public final byte[] serialize(Object object, Type type) {

        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            serialize(object, out, type);
        } catch (IOException e) {
            // ByteArrayOutputStream does not throw IOException, so one here comes from the
            // subclass and is rethrown unchecked.
            throw new IllegalStateException(e);
        }

        return out.toByteArray();
    }

    public final Object deserialize(final byte[] bytes) {
        return deserialize(bytes, resolveNotSpecifiedMark());
    }

    public final Object deserialize(final byte[] bytes, final Type type) {

        final InputStream in = new ByteArrayInputStream(bytes);

        try {
            return deserialize(in, type);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public final <T> T deserialize(byte[] bytes, Class<T> clazz) {
        return clazz.cast(deserialize(bytes, (Type) clazz));
    }

    @SuppressWarnings("unchecked")
    public <T> T clone(T object) {
        if (object == null) {
            return null;
        }
        Assertions.notInstanceOfParamerizedClass(object);
        return clone(object, (Class<T>) object.getClass());
    }
    
    /**
     * Copies by serializing to a byte array and deserializing it with the same type. It therefore
     * only works for objects this serializer can round-trip.
     */
    public <T> T clone(T object, Type type) {
        return (T) deserialize(serialize(object, type), type);
    }

    protected abstract Type resolveNotSpecifiedMark();
    
}
