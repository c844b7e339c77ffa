package com.draratro.csx.sagent.fw.cache.configuration;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.fw.cache.SAgentCacheConfiguration;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Value mapper implementation which serialize/deserialize value stream by given {@link SAgentSerializer}.
 * 
 * @param <V> Type of cache value.
 */
public class SAgentSerializableValueMapper<V> implements SAgentCacheConfiguration.ValueMapper<V> {


    private final SAgentSerializer mSerializer;

    private Class<V> mValueType;


    /**
     * @param serializer serializer/deserialier for cache value. 
     * @param valueType actual value type of cache value.
     */
    public SAgentSerializableValueMapper(SAgentSerializer serializer, Class<V> valueType) {
        // Both arguments are checked here so a null serializer or type fails with
        // NullPointerException at construction rather than on first cache access.
        mSerializer = Preconditions.checkNotNull(serializer);
        mValueType = Preconditions.checkNotNull(valueType);
    }


    @Override
    public void resolveFromCacheValue(V cacheValue, OutputStream outputStream) throws IOException {
        // The declared value type is passed along so the serializer works from V rather than only
        // the runtime class of the value.
        mSerializer.serialize(cacheValue, outputStream, mValueType);
    }


    @Override
    public V resolveToCacheValue(InputStream inputStream) throws IOException {
        // The type tells the deserializer what to produce. Whatever the serializer returns for an
        // empty or malformed stream is passed through unchanged.
        return mSerializer.deserialize(inputStream, mValueType);
    }

}
