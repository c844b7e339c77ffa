/*
 * Produces a manager configuration. PROVIDER_DEFAULT builds one from the default provider's URI
 * and properties. Other resolvers may return null so that the next one is tried.
 */
package com.draratro.csx.sagent.fw.cache;

import com.draratro.csx.sagent.fw.cache.spi.SAgentCachingProvider;

public interface SAgentCachingResolver
{

	public static final SAgentCachingResolver PROVIDER_DEFAULT = new SAgentCachingResolver()
		{
			@Override
			public SAgentCacheManagerConfiguration resolve()
			{
				SAgentCachingProvider provider = SAgentCachingProvider.getDefault();
				return new SAgentCacheManagerConfiguration(provider.getDefaultURI(), provider.getDefaultProperties());
			}
		};

	public SAgentCacheManagerConfiguration resolve();

}
