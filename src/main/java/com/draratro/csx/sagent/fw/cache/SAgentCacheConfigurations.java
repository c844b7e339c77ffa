/*
 * Static factories for common mappers. The String key mapper is one shared instance, while each
 * call to a value-mapper factory builds a new mapper, either from a serializer and class or from a
 * character encoding. The private constructor keeps the class from being instantiated.
 */
package com.draratro.csx.sagent.fw.cache;

import com.draratro.csx.sagent.fw.cache.configuration.SAgentSerializableValueMapper;
import com.draratro.csx.sagent.fw.cache.configuration.StringKeyMapper;
import com.draratro.csx.sagent.fw.cache.configuration.StringValueMapper;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentSerializer;

public class SAgentCacheConfigurations
{

	public static final SAgentCacheConfiguration.KeyMapper<String> STRING_KEY_MAPPER = new StringKeyMapper();

	private SAgentCacheConfigurations()
	{
	}

	public static <V> SAgentCacheConfiguration.ValueMapper<V> getSerializableValueMapper(SAgentSerializer serializer,
			Class<V> clazz)
	{
		return new SAgentSerializableValueMapper<>(serializer, clazz);
	}

	public static SAgentCacheConfiguration.ValueMapper<String> getStringValueMapper(String encoding)
	{
		return new StringValueMapper(encoding);
	}

}
