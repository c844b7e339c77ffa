package com.draratro.csx.sagent.fw.cache;

import com.draratro.csx.sagent.fw.cache.integration.SAgentDistributedCache;
import com.draratro.csx.sagent.fw.cache.integration.SAgentDistributedLockManager;
import com.draratro.csx.sagent.fw.cache.spi.Feature;
import com.draratro.csx.sagent.fw.cache.spi.SAgentCachingProvider;

import java.util.Set;

/**
 * Operates {@link SAgentCache}.
 */
public interface SAgentCacheManager extends Closeable
{

	/**
	 * Manager contract used by SAgentCaching. A cache's getManager() is how SAgentCaching reaches
	 * the manager that owns it.
	 */
	SAgentCachingProvider getProvider();

	SAgentCacheManagerConfiguration getConfiguration();

	SAgentDistributedCache getDistributedCache();

	/**
	 * Returns set of {@link SAgentDistributedLock#getLockName()} as lock name.
	 * 
	 * @return Set of lock name.
	 */
	public Set<String> getLockNames();

	public SAgentDistributedLockManager getDistributedLockManager();

	/**
	 * Provides {@link SAgentDistributedLock} by lock name.
	 * 
	 * @param lockName
	 *            Lock name.
	 * @return Lock object.
	 */
	SAgentDistributedLock getLockObject(final String lockName);

	/**
	 * SAgentCaching.destroyCache routes here through the manager that owns the named cache.
	 */
	void destroyCache(String cacheName);

	<K, V, C extends SAgentCacheConfiguration<K, V>> SAgentCache<K, V> createCache(String cacheName,
			C configuration);

	<K, V> SAgentCache<K, V> getCache(String cacheName, Class<K> keyClass, Class<V> valueClass);

	Set<String> getCacheNames();

	@Deprecated
	Set<Feature> getFeatures();

	/**
	 * Narrowed so callers need no IOException handling.
	 */
	@Override
	void close();
}
