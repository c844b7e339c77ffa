package com.draratro.csx.sagent.fw.cache.configuration;

import com.google.common.io.CharStreams;
import com.draratro.csx.sagent.fw.cache.SAgentCacheConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * Mapper implemenation which map String cache value by not transforming actual value string.
 */
public class StringValueMapper implements SAgentCacheConfiguration.ValueMapper<String> {


    private final Charset mEncoding;


    public StringValueMapper(String charsetName) {
        // Throws at construction for a null, illegal or unsupported charset name, so a built
        // mapper always has a usable charset.
        mEncoding = Charset.forName(charsetName);
    }


    /**
     * Writes the value to the stream encoded with the configured charset.
     */
    @Override
    public void resolveFromCacheValue(String cacheValue, OutputStream outputStream) throws IOException {
        // String.getBytes(Charset) replaces characters the charset cannot encode, so such values
        // do not round-trip exactly.
        byte[] value = cacheValue.getBytes(mEncoding);
        // The stream is neither flushed nor closed; the caller owns it.
        outputStream.write(value);
    }


    /**
     * Reads the whole stream decoded with the configured charset.
     * 
     * @return cache value.
     */
    @Override
    public String resolveToCacheValue(InputStream inputStream) throws IOException {
        // The reader is not closed, leaving the stream with the caller. Malformed bytes decode to
        // replacement characters.
        Reader reader = new InputStreamReader(inputStream, mEncoding);
        // Reads to end of stream; an empty stream yields an empty string.
        String cacheValue = CharStreams.toString(reader);
        return cacheValue;
    }

}
