package com.draratro.csx.sagent.fw.cache;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.fw.cache.integration.SAgentDistributedCache;
import com.draratro.csx.sagent.fw.cache.spi.SAgentCachingProvider;

import java.net.URI;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * {@code Caching} provides the ability to create, destroy and share {@link SAgentCacheManager}s. This is the
 * entry point to Caching system.
 * 
 * Caching must not be used until Caching is completely set up, which may require detailed configuration.
 */
public final class SAgentCaching
{

	private SAgentCaching()
	{
	}

	/**
	 * Index 0 has the highest priority. Copy-on-write lets resolution iterate while resolvers are
	 * added or removed.
	 */
	private static final List<SAgentCachingResolver> sResolvers = new CopyOnWriteArrayList<>();

	private static SAgentCacheManagerConfiguration sResolvedConfig;

	private static SAgentCacheManager sDefaultManager;

	private static final Map<String, SAgentCache<?, ?>> sCacheNameToCache = new ConcurrentHashMap<>();

	/**
	 * The result is cached in sResolvedConfig until refresh is requested or the resolver list
	 * changes.
	 */
	private static synchronized SAgentCacheManagerConfiguration resolveConfiguration(boolean refresh)
	{
		SAgentCacheManagerConfiguration config = refresh ? null : sResolvedConfig;
		if (config == null)
		{
			// The first resolver returning non-null wins. Resolvers returning null defer to the
			// next one.
			for (SAgentCachingResolver resolver : sResolvers)
			{
				config = resolver.resolve();
				if (config != null)
				{
					break;
				}
			}
		}
		// Also reached when no resolver is registered.
		if (config == null)
		{
			config = SAgentCachingResolver.PROVIDER_DEFAULT.resolve();
		}
		sResolvedConfig = config;
		// Checked after storing, so a null default leaves nothing cached and throws
		// NullPointerException.
		Preconditions.checkNotNull(sResolvedConfig, "SAgentCachingResolver.PROVIDER_DEFAULT.resolve() == null"); //$NON-NLS-1$
		return config;
	}

	/**
	 * Registers {@link SAgentCachingResolver} as the highest priority. It expects to be set up
	 * at application launching timing.
	 * 
	 * @param resolver
	 */
	public static synchronized void registerConfigurationResolver(SAgentCachingResolver resolver)
	{
		// The newest registration takes precedence. Clearing the cache forces the next
		// getConfiguration() to resolve again.
		sResolvers.add(0, resolver);
		sResolvedConfig = null;
	}

	/**
	 * See {@link #registerConfigurationResolver(SAgentCachingResolver)}
	 * 
	 * @param resolver
	 */
	public static synchronized boolean unregisterConfigurationResolver(SAgentCachingResolver resolver)
	{
		boolean result = sResolvers.remove(resolver);
		if (result)
		{
			// The cache is cleared only when something was actually removed.
			sResolvedConfig = null;
		}
		return result;
	}

	/**
	 * This method resolve configuration by registered {@link SAgentCachingResolver}s. The first
	 * resolved result will be returned. If all resolvers returns {@code null}, use default
	 * configuration from default provider. This method is effected in
	 * {@link #registerConfigurationResolver(SAgentCachingResolver)} or
	 * {@link #unregisterConfigurationResolver(SAgentCachingResolver)}
	 * 
	 * @return configuration
	 */
	public static SAgentCacheManagerConfiguration getConfiguration()
	{
		return getConfiguration(false);
	}

	/**
	 * cached {@link SAgentCacheManagerConfiguration} resolved by registered {@link SAgentCachingResolver}s
	 * 
	 * @param refresh
	 *            flag raising up to resolve new config. it will update config cache internally.
	 * @return configuration
	 * @see #getConfiguration()
	 */
	public static SAgentCacheManagerConfiguration getConfiguration(boolean refresh)
	{
		return resolveConfiguration(refresh);
	}

	/**
	 * Returns the default {@link SAgentCacheManager}, created from {@link #getConfiguration()} on first call.
	 * 
	 * @return the default {@link SAgentCacheManager}
	 * @see SAgentCaching#getManager(SAgentCacheManagerConfiguration)
	 */
	public static synchronized SAgentCacheManager getManager()
	{
		// Built once. Later resolver changes do not replace an existing default manager; only
		// setManager() or reset() do.
		if (sDefaultManager == null)
		{
			sDefaultManager = getManager(getConfiguration());
		}
		return sDefaultManager;
	}

	public static synchronized void setManager(SAgentCacheManager manager)
	{
		sDefaultManager = manager;
	}

	/**
	 * Returns a {@link SAgentCacheManager}, by the {@link SAgentCacheManagerConfiguration}.
	 * <p>
	 * The {@link SAgentCacheManager} is assumed to be shared resource and not managed by the caller. So,
	 * calling {@link SAgentCacheManager#close()} method on the returned {@code SAgentCacheManager}
	 * is discouraged unless you are sure that nobody else is still using it.
	 * </p>
	 * 
	 * @param config
	 *            the configuration whose {@link URI} selects the {@link SAgentCachingProvider}
	 * @return the {@link SAgentCacheManager}
	 * @throws NullPointerException
	 *             if the URI of {@code config} is {@code null}
	 * @see SAgentCaching#getManager()
	 */
	public static SAgentCacheManager getManager(SAgentCacheManagerConfiguration config)
	{
		// Each call asks the provider chosen by the URI. This does not go through sDefaultManager.
		URI uri = Preconditions.checkNotNull(config.getURI());
		SAgentCachingProvider provider = SAgentCachingProvider.get(uri);
		return provider.getManager(config);
	}

	public static <K, V> SAgentCache<K, V> createCache(String cacheName,
			SAgentCacheConfiguration<K, V> configuration)
	{
		return createCache(cacheName, configuration, getConfiguration());
	}

	public static <K, V> SAgentCache<K, V> createCache(String cacheName,
			SAgentCacheConfiguration<K, V> configuration, SAgentCacheManagerConfiguration managerConfiguration)
	{
		return createCache(cacheName, configuration, getManager(managerConfiguration));
	}

	/**
	 * Synchronized, so the check for an existing name and the registration happen atomically among
	 * callers of this method. Caches created directly on a manager are not tracked, and getCache()
	 * and destroyCache() here reject them.
	 */
	public static synchronized <K, V> SAgentCache<K, V> createCache(final String cacheName,
			SAgentCacheConfiguration<K, V> configuration,
			SAgentCacheManager manager)
	{
		SAgentCache<?, ?> existing = sCacheNameToCache.get(cacheName);
		Preconditions.checkState(existing == null,
				"cacheName: %s already created and not closed, cache: %s", cacheName, existing); //$NON-NLS-1$
		SAgentCache<K, V> result = manager.createCache(cacheName, configuration);
		// Closing the cache frees its name, so the same name can be created again afterward.
		result.addAfterClosedHandler(new Runnable()
			{
				@Override
				public void run()
				{
					sCacheNameToCache.remove(cacheName);
				}
			});
		sCacheNameToCache.put(cacheName, result);
		return result;
	}

	/**
	 * Destroys {@link SAgentCache} by name.
	 * 
	 * @param cacheName
	 *            SAgentCache name.
	 * @throws IllegalStateException
	 *             if the cache was not created
	 */
	public static void destroyCache(String cacheName)
	{
		SAgentCache<?, ?> cache = ensureGetCache(cacheName);
		cache.getManager().destroyCache(cacheName);
	}

	/**
	 * Return {@link SAgentCache} by cache name and guarantee key type and value type.
	 * 
	 * @param <K>
	 *            Key type.
	 * @param <V>
	 *            Value type.
	 * @param cacheName
	 *            {@link SAgentCache} name.
	 * @param keyClass
	 *            Key type.
	 * @param valueClass
	 *            Value type.
	 * @return SAgentCache by cacheName.
	 * @throws IllegalStateException
	 *             if the cache was not created
	 */
	public static <K, V> SAgentCache<K, V> getCache(String cacheName, Class<K> keyClass, Class<V> valueClass)
	{
		SAgentCache<?, ?> cache = ensureGetCache(cacheName);
		return cache.getManager().getCache(cacheName, keyClass, valueClass);
	}

	public static Set<String> getCacheNames()
	{
		// A snapshot copy. Later creates and closes do not change the returned set.
		return new HashSet<String>(sCacheNameToCache.keySet());
	}

	public static <K> URL getDistributedURL(SAgentCache<K, ?> cache, K key) throws UnsupportedOperationException
	{
		// Key to distributed string key to URL. getCacheKey() performs the reverse path.
		String distributedKey = cache.toDistributedKey(key);
		SAgentDistributedCache distributedCache = cache.getManager().getDistributedCache();
		return distributedCache.getPublishUrlConverter().toURL(distributedKey);
	}

	public static <K> K getCacheKey(SAgentCache<K, ?> cache, URL url) throws UnsupportedOperationException,
			IllegalArgumentException
	{
		String distributedKey = cache.getManager()
				.getDistributedCache().getPublishUrlConverter().toKey(url);

		return cache.toCacheKey(distributedKey);
	}

	/**
	 * Throws IllegalStateException for names never created here or already closed.
	 */
	private static SAgentCache<?, ?> ensureGetCache(String cacheName)
	{
		SAgentCache<?, ?> result = sCacheNameToCache.get(cacheName);
		Preconditions.checkState(result != null, "cacheName: %s was not created", cacheName); //$NON-NLS-1$
		return result;
	}

	/**
	 * Clears the default manager, resolved configuration, created caches and resolvers.
	 */
	static synchronized void reset()
	{
		sDefaultManager = null;
		sResolvedConfig = null;
		sCacheNameToCache.clear();
		sResolvers.clear();
	}

}
