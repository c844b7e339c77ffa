/*
 * Bridges Writer and Reader to the javax.json API: each call wraps the stream in a JSON-P writer
 * or reader and then relies on subclasses to convert between the object and a JsonStructure.
 */
package com.draratro.csx.sagent.fw.serialize.spi.impl;

import com.draratro.csx.sagent.fw.serialize.SAgentSerializationSpec;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentCharacterBasedSerializer;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import javax.json.Json;
import javax.json.JsonReader;
import javax.json.JsonStructure;
import javax.json.JsonWriter;

public abstract class SAgentJsonSerializer extends SAgentCharacterBasedSerializer {

    protected SAgentJsonSerializer(SAgentSerializationSpec spec, Charset charset) {
        super(spec, charset);
    }

    @Override
    public void serialize(Object obj, Writer out, Type typeOfT) {
        // A new JSON-P writer is made on each call and writes one structure.
        serialize(obj, Json.createWriter(out), typeOfT);
    }

    @Override
    public Object deserialize(Reader in, Type typeOfT) {
        return deserialize(Json.createReader(in), typeOfT);
    }

    protected void serialize(final Object obj, final JsonWriter out, Type typeOfT) {
        out.write(serializeToJson(obj, typeOfT));
    }

    protected <T> T deserialize(final JsonReader in, Type typeOfT) {
        // read consumes one JSON object or array, which the subclass then turns into the requested
        // type.
        return deserialize(in.read(), typeOfT);
    }

    /**
     * Builds the JSON object or array that serialize writes for obj.
     */
    protected abstract JsonStructure serializeToJson(Object obj, Type typeOfT);

    protected abstract <T> T deserialize(final JsonStructure in, Type typeOfT);

}
