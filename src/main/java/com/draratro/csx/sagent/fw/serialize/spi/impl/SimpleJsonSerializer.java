/*
 * Reads and writes JSON with a Gson of default settings, without type tags or custom adapters.
 * When no type is given, serialize falls back to the object's runtime class, while deserialization
 * always needs an explicit type because the JSON carries no class names. Gson errors go through
 * GsonExceptionConverter and are logged with this class's logger.
 */
package com.draratro.csx.sagent.fw.serialize.spi.impl;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationSpec;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentCharacterBasedSerializer;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link DefaultSpec#SIMPLEJSON_1} に対応するシリアライザ。
 */
public class SimpleJsonSerializer extends SAgentCharacterBasedSerializer {

    private static final SAgentSerializationSpec SPEC = DefaultSpec.SIMPLEJSON_1;

    private static final Charset CHARSET = Charset.forName("UTF-8");

    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleJsonSerializer.class);

    private GsonBuilder mGsonBuilder;

    public SimpleJsonSerializer() {
        super(SPEC, CHARSET);
        mGsonBuilder = new GsonBuilder();
    }

    @Override
    public void serialize(Object obj, Writer out, Type typeOfT) throws IOException {
        // Without a declared type the runtime class is used, so an ArrayList<String> is written as
        // ArrayList and its element type is taken from the elements themselves.
        if (typeOfT == TYPE_NOT_SPECIFIED_MARK) {
            if (obj == null) {
                // null is handled first because it has no runtime class; the result is the JSON
                // literal null.
                mGsonBuilder.create().toJson(null, out);
                return;
            }
            typeOfT = obj.getClass();
        }
        try {
            mGsonBuilder.create().toJson(obj, typeOfT, out);
        } catch (JsonIOException jsonIoException) {
            // The message is logged at info level, then the exception is turned into an
            // IOException.
            LOGGER.info("{}", jsonIoException.getMessage());
            throw GsonExceptionConverter.convertException(jsonIoException);
        }
    }

    @Override
    public Object deserialize(Reader in, Type typeOfT) throws IOException {
        try {
            // typeOfT is passed as given, so it must describe the JSON exactly, generic parameters
            // included.
            return mGsonBuilder.create().fromJson(in, typeOfT);
        } catch (JsonParseException jsonParseException) {
            // handle either returns an IOException to throw here or throws a serialization
            // exception itself.
            throw GsonExceptionConverter.handle(jsonParseException, LOGGER);
        }
    }

    @Override
    protected Type resolveNotSpecifiedMark() {
        // The plain JSON holds no class names, so there is no type to fall back on for untyped
        // calls.
        throw new UnsupportedOperationException(
                "DefaultSpec.SIMPLEJSON_1 does not support deserialization without specifying type. "
                        + "Use method with Type argument, like #deserialize(Reader in, Type type), "
                        + "#deserialize(byte[] in, Type type) instead.");
    }
}
