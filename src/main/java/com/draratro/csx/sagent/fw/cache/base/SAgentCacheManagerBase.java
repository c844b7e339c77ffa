/*
 * Keeps a name-to-cache registry and, on first request, creates the distributed cache and the
 * distributed lock manager that its caches share; subclasses supply the concrete objects through
 * the create hooks. Each registered cache carries an after-close handler that drops it from the
 * registry, so closing a cache directly or through destroyCache keeps the registry in step.
 * Closing the manager destroys every registered cache, then closes whichever of the distributed
 * cache and lock manager were created.
 */
package com.draratro.csx.sagent.fw.cache.base;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.fw.cache.SAgentCache;
import com.draratro.csx.sagent.fw.cache.SAgentCacheConfiguration;
import com.draratro.csx.sagent.fw.cache.SAgentCacheManager;
import com.draratro.csx.sagent.fw.cache.SAgentCacheManagerConfiguration;
import com.draratro.csx.sagent.fw.cache.SAgentDistributedLock;
import com.draratro.csx.sagent.fw.cache.integration.SAgentDistributedCache;
import com.draratro.csx.sagent.fw.cache.integration.SAgentDistributedLockManager;
import com.draratro.csx.sagent.fw.cache.spi.Feature;
import com.draratro.csx.sagent.fw.cache.spi.SAgentCachingProvider;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Base class of {@link SAgentCacheManager}.
 */
public abstract class SAgentCacheManagerBase extends CloseableBase implements SAgentCacheManager {

    /**
     * Stays null until the first getDistributedCache call; closeDistributedCache checks for that.
     */
    private SAgentDistributedCache mDistributedCache;

    private SAgentDistributedLockManager mDistributedLockManager;

    /**
     * Keyed by cache name. The concurrent map lets getCache lookups and close-time removals run
     * without extra locking, while createCache locks it to make its check and its put one step.
     */
    private final ConcurrentMap<String, SAgentCache<?, ?>> mCaches = new ConcurrentHashMap<String, SAgentCache<?, ?>>();

    private final SAgentCachingProvider mProvider;

    private final SAgentCacheManagerConfiguration mConfiguration;

    /**
     * Constructor.
     * 
     * @param provider Caching Provider
     * @param configuration configuration for CacheManager
     */
    public SAgentCacheManagerBase(SAgentCachingProvider provider, SAgentCacheManagerConfiguration configuration) {
        mProvider = Preconditions.checkNotNull(provider);
        mConfiguration = Preconditions.checkNotNull(configuration);
    }

    @Override
    public final SAgentCacheManagerConfiguration getConfiguration() {
        return mConfiguration;
    }

    @Override
    public final SAgentCachingProvider getProvider() {
        return mProvider;
    }

    @Deprecated
    @Override
    public Set<Feature> getFeatures() {
        return Collections.emptySet();
    }

    @Override
    public synchronized SAgentDistributedCache getDistributedCache() {
        ensureOpen();
        // Because the method is synchronized, creation happens at most once. A null from
        // createDistributedCache raises NullPointerException and leaves the field null, so a later
        // call tries again.
        if (mDistributedCache == null) {
            mDistributedCache = Preconditions.checkNotNull(createDistributedCache());
        }
        return mDistributedCache;
    }

    @Override
    public synchronized SAgentDistributedLockManager getDistributedLockManager() {
        ensureOpen();
        if (mDistributedLockManager == null) {
            mDistributedLockManager = Preconditions.checkNotNull(createDistributedLockManager());
        }
        return mDistributedLockManager;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <K, V, C extends SAgentCacheConfiguration<K, V>> SAgentCache<K, V> createCache(final String cacheName, C configuration) {
        ensureOpen();
        final SAgentCache<K, V> cache;
        synchronized (mCaches) {
            // Holding the lock on mCaches from this check to the put means two threads creating
            // the same name cannot both succeed.
            if (mCaches.containsKey(cacheName)) {
                throw new IllegalStateException("Cache with given name is already managed: cacheName=" + cacheName + ", manager=" + this);
            }
            cache = doCreateCache(cacheName, configuration);
            cache.addAfterClosedHandler(new Runnable() {

                @Override
                public void run() {
                    // The two-argument remove drops the entry only if it still maps to this cache,
                    // so a newer cache registered under the same name stays in place; after
                    // destroyCache has already removed it, this does nothing.
                    mCaches.remove(cacheName, cache);
                }
            });
            mCaches.put(cacheName, cache);
        }
        return cache;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <K, V> SAgentCache<K, V> getCache(String cacheName, Class<K> keyType, Class<V> valueType) {
        ensureOpen();
        SAgentCache<?, ?> cache = mCaches.get(cacheName);
        if (cache == null) {
            throw new IllegalStateException("Cache with given name is not managed: cacheName=" + cacheName + ", manager=" + this);
        }
        SAgentCacheConfiguration<?, ?> config = cache.getConfiguration();
        // The requested types may be supertypes of the configured ones: with a configured key type
        // Integer, asking for Number passes but asking for Long throws.
        if (!keyType.isAssignableFrom(config.getKeyType()) || !valueType.isAssignableFrom(config.getValueType())) {
            throw new IllegalArgumentException("keyType: " + keyType + " valueType: " + valueType + " config: " + config);
        }
        return (SAgentCache<K, V>) cache;
    }

    @Override
    public void destroyCache(String cacheName) {
        ensureOpen();
        // Removing before closing means the close handler's own remove finds nothing left to
        // remove.
        SAgentCache<?, ?> cache = mCaches.remove(cacheName);
        if (cache == null) {
            throw new IllegalStateException("Cache with given name is not managed: cacheName=" + cacheName + ", manager=" + this);
        }
        doDestroy(cache);
    }

    protected void doDestroy(SAgentCache<?, ?> cache) {
        cache.close();
    }

    @Override
    public Set<String> getCacheNames() {
        return Collections.unmodifiableSet(mCaches.keySet());
    }

    @Override
    public SAgentDistributedLock getLockObject(String name) {
        return getDistributedLockManager().getLockObject(name);
    }

    @Override
    public Set<String> getLockNames() {
        return getDistributedLockManager().getLockObjects().keySet();
    }

    @Override
    protected void doClose() {
        // doClose runs inside close before the closed flag is set, so the ensureOpen in
        // destroyCache still passes. The names view is live over the concurrent map, whose weakly
        // consistent iteration tolerates these removals.
        for (String name : getCacheNames()) {
            destroyCache(name);
        }
        // The helpers skip parts that were never lazily created.
        closeDistributedCache();
        closeDistributedLockManager();
    }

    protected void closeDistributedLockManager() {
        if (mDistributedLockManager != null) {
            mDistributedLockManager.close();
        }
    }

    protected void closeDistributedCache() {
        if (mDistributedCache != null) {
            mDistributedCache.close();
        }
    }

    protected abstract SAgentDistributedCache createDistributedCache();

    protected abstract SAgentDistributedLockManager createDistributedLockManager();

    protected abstract <K, V, C extends SAgentCacheConfiguration<K, V>> SAgentCache<K, V> doCreateCache(String cacheName, C configuration);
}
