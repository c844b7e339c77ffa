/*
 * Base for serializers of text formats: it fixes a charset, turns the byte-stream methods into
 * Reader and Writer calls in that charset, and adds String helpers. Subclasses implement only the
 * Reader and Writer forms, plus the mark resolution inherited from SAgentSerializer.
 */
package com.draratro.csx.sagent.fw.serialize.spi;

import com.draratro.csx.sagent.fw.serialize.SAgentSerializationSpec;
import com.draratro.csx.sagent.fw.util.Assertions;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

public abstract class SAgentCharacterBasedSerializer
        extends SAgentSerializer {

    private final Charset mCharset;

    private final String mContentType;

    protected SAgentCharacterBasedSerializer(
            SAgentSerializationSpec spec, Charset charset) {

        super(spec);

        // The spec must be text-based, and the charset must not be null.
        Assertions.isTrue(spec.isCharacterBased());

        mCharset = Assertions.notNull(charset, "charset");

        // TODO charsetString の取得はもう少しマシなやり方がある？
        final String charstString = "; charset=" + charset.name();
        // For example, "application/json" with UTF-8 gives "application/json; charset=UTF-8".
        mContentType = spec.getContentType() + charstString;
    }

    public final Charset getCharset() {
        return mCharset;
    }

    @Override
    public String getContentType() {
        return mContentType;
    }

    @Override
    public final void serialize(
            Object object, OutputStream out, Type type) throws IOException {

        Assertions.notNull(out, "out");

        final Writer writer = new OutputStreamWriter(out, mCharset);
        serialize(object, writer, type);
        // The flush is needed because OutputStreamWriter buffers encoded characters, which would
        // otherwise not reach out. The writer is not closed, so out stays open for the caller.
        writer.flush();
    }

    @Override
    public final Object deserialize(InputStream in, Type type)
            throws IOException {
        
        // Bytes are decoded with the same charset that serialize uses for encoding.
        return deserialize(new InputStreamReader(in, mCharset), type);
    }

    public abstract void serialize(
            Object object, Writer writer, Type type) throws IOException;

    public abstract Object deserialize(Reader reader, Type type) throws IOException;

    public final void serialize(
            Object object, Writer writer) throws IOException {

        serialize(object, writer, TYPE_NOT_SPECIFIED_MARK);
    }

    /**
     * Without a type, writing passes the shared marker, while reading asks the subclass for its
     * own type through resolveNotSpecifiedMark.
     */
    public Object deserialize(Reader reader) throws IOException {
        return deserialize(reader, resolveNotSpecifiedMark());
    }

    public final <T> T deserialize(Reader reader, Class<T> clazz)
            throws IOException {

        return clazz.cast(deserialize(reader, (Type) clazz));
    }

    public String serializeToString(Object object) {
        return serializeToString(object, TYPE_NOT_SPECIFIED_MARK);
    }

    public final String serializeToString(Object object, Type type) {

        final Writer writer = new StringWriter();

        try {
            serialize(object, writer, type);
        } catch (IOException e) {
            // A StringWriter does not throw IOException itself, so one here comes from the
            // subclass and is rethrown unchecked.
            throw new IllegalStateException(e);
        }

        return writer.toString();
    }

    public final Object deserialize(String json) {
        return deserialize(json, resolveNotSpecifiedMark());
    }

    public final Object deserialize(String json, Type type) {

        // A null string therefore gives null for every type, without reaching the subclass.
        if (json == null) { // ↓が content == null を弾くけど、明示的に入れる。
            return null;
        }
        
        final Reader reader = new StringReader(json);

        try {
            return deserialize(reader, type);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public final <T> T deserialize(String json, Class<T> clazz) {

        return clazz.cast(deserialize(json, (Type) clazz));
    }

}
