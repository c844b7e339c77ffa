/*
 * Combines a local key/value store with a shared distributed cache taken from the owning manager;
 * the local store is reached only through the abstract getInternal, putInternal, getInternalKeys
 * and removeInternal hooks. Reads are served locally, and loadSynchronously and readSynchronously
 * fall back to the distributed cache, decoding its stream with the configured value mapper. Writes
 * change the local store first and then reach the distributed side, either through the subclass's
 * write or directly through writeSynchronously. A distributed key is the cache name, a slash and
 * the key mapper's string, and toCacheKey reverses that mapping.
 */
package com.draratro.csx.sagent.fw.cache.base;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterators;
import com.google.common.collect.Maps;
import com.draratro.csx.sagent.fw.cache.SAgentCache;
import com.draratro.csx.sagent.fw.cache.SAgentCacheConfiguration;
import com.draratro.csx.sagent.fw.cache.SAgentCacheManager;
import com.draratro.csx.sagent.fw.cache.event.CompletionListener;
import com.draratro.csx.sagent.fw.cache.integration.NoSuchKeyExistedException;
import com.draratro.csx.sagent.fw.cache.integration.SAgentDistributedCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class of {@link SAgentCache}.
 */
public abstract class SAgentCacheBase<K, V> extends CloseableBase implements SAgentCache<K, V> {

    /**
     * Logger.
     */
    private final Logger mLogger = LoggerFactory.getLogger(getClass());

    private final String mName;

    private final SAgentCacheConfiguration<K, V> mConfiguration;

    private final SAgentCacheManager mManager;

    /**
     * Turns a key into its local entry; iterator uses it, so each entry is looked up only when the
     * iteration reaches it.
     */
    private Function<K, Entry<K, V>> mKeyToEntryMapper = new Function<K, SAgentCache.Entry<K, V>>() {

        @Override
        public SAgentCache.Entry<K, V> apply(K key) {
            return getInternal(key);
        }
    };

    /**
     * Backs getView, so each map value is fetched through get at the moment it is read rather than
     * copied up front.
     */
    private Function<K, V> mKeyToValueMapper = new Function<K, V>() {

        @Override
        public V apply(K key) {
            return get(key);
        }
    };

    /**
     * Used by removeInternal0 to pull the value out of a removed entry.
     */
    private Function<Entry<K, V>, V> mEntryToValueMapper = new Function<Entry<K, V>, V>() {

        @Override
        public V apply(Entry<K, V> entry) {
            return entry.getValue();
        }
    };

    protected SAgentCacheBase(String cacheName, SAgentCacheConfiguration<K, V> configuration, SAgentCacheManager manager) {
        mName = Preconditions.checkNotNull(cacheName);
        mConfiguration = Preconditions.checkNotNull(configuration);
        mManager = Preconditions.checkNotNull(manager);
    }

    @Override
    public final String getName() {
        return mName;
    }

    @Override
    public final SAgentCacheConfiguration<K, V> getConfiguration() {
        return mConfiguration;
    }

    @Override
    public final SAgentCacheManager getManager() {
        return mManager;
    }

    /**
     * get logger.
     * 
     * @return logger
     */
    protected Logger getLogger() {
        return mLogger;
    }

    @Override
    public Map<K, V> getView() {
        return Maps.asMap(getInternalKeys(), mKeyToValueMapper);
    }

    @Override
    public V get(K key) {
        return toValue(getInternal(key));
    }

    @Override
    public boolean containsKey(K key) {
        return getInternalKeys().contains(key);
    }

    @Override
    public V loadSynchronously(K key, boolean force) throws IOException {
        V value = null;
        // When force is false, a non-null local value short-circuits the read; a null local value
        // still falls through to the distributed cache.
        if (!force) {
            value = get(key);
            if (value != null) {
                return value;
            }
        }
        value = readSynchronously(key);
        // The local store is made to mirror the distributed result: a missing distributed entry
        // also clears the local one, and a found one replaces it.
        if (value == null) {
            removeInternal(key);
        } else {
            putInternal(key, value);
        }
        return value;
    }

    @Override
    public void load(K key, boolean force, CompletionListener handler) {
        // checkNotNull makes a null key fail here rather than inside loadAll.
        loadAll(Collections.singleton(Preconditions.checkNotNull(key)), force, handler);
    }

    @Override
    public void put(K key, V value) {
        put(key, value, null /* handler */);
    }

    @Override
    public void put(K key, V value, CompletionListener handler) {
        putInternal(key, value);
        write(key, handler);
    }

    @Override
    public void putSynchronously(K key, V value) throws IOException {
        putInternal(key, value);
        writeSynchronously(key, value);
    }

    @Override
    public V remove(Object key) {
        return remove(key, null /* handler */);
    }

    @Override
    public V remove(Object key, CompletionListener handler) {
        K cacheKey = castToKeyType(key);
        // castToKeyType yields null for a null key or a key of another class, so such calls return
        // null without touching either store.
        if (cacheKey == null) {
            return null;
        }
        V value = removeInternal0(cacheKey);
        write(cacheKey, handler);
        return value;
    }

    @Override
    public V removeSynchronously(Object key) throws IOException {
        K cacheKey = castToKeyType(key);
        if (cacheKey == null) {
            return null;
        }
        V value = removeInternal0(cacheKey);
        // A null value makes writeSynchronously delete the distributed entry rather than store
        // one.
        writeSynchronously(cacheKey, null /* value */);
        return value;
    }

    private K castToKeyType(Object key) {
        Class<K> type = getConfiguration().getKeyType();
        // Example: with a configured key type String, an Integer key 5 gives null.
        return type.isInstance(key) ? type.cast(key) : null;
    }

    private V removeInternal0(K cacheKey) {
        // A null entry from removeInternal stays null; otherwise the entry is mapped to its value.
        return Optional.fromNullable(removeInternal(cacheKey)).transform(mEntryToValueMapper).orNull();
    }

    @Override
    public Iterator<Entry<K, V>> iterator() {
        return Iterators.transform(getInternalKeys().iterator(), mKeyToEntryMapper);
    }

    protected final SAgentDistributedCache getDistributedCache() {
        return getManager().getDistributedCache();
    }

    @Override
    public String toDistributedKey(K key) {
        // Example: a cache named "users" whose key mapper turns a key into "42" produces
        // "users/42".
        return getName() + "/" + mConfiguration.getKeyMapper().resolveFromCacheKey(key);
    }

    @Override
    public K toCacheKey(String distributedKey) {
        String prefix = getName() + "/";
        // A key from another cache fails here with IllegalArgumentException, for example
        // "orders/42" given to the cache "users".
        Preconditions.checkArgument(distributedKey.startsWith(prefix), "Can't convert distributedKey: %s by cache: %s",
                                    distributedKey, this);
        return mConfiguration.getKeyMapper().resolveToCacheKey(distributedKey.substring(prefix.length()));
    }

    @Override
    public V readSynchronously(K key) throws IOException {
        V value = null;
        try {
            // A NoSuchKeyExistedException leaves value null, so a missing distributed key reads
            // the same as an absent one; the stream is closed whether or not decoding succeeds.
            InputStream in = getDistributedCache().get(toDistributedKey(key));
            try {
                value = getConfiguration().getValueMapper().resolveToCacheValue(in);
            } finally {
                in.close();
            }
        } catch (NoSuchKeyExistedException e) {
            // Do nothing...
        }
        return value;
    }

    @Override
    public void writeSynchronously(K key, V value) throws IOException {
        String distributedKey = toDistributedKey(key);
        if (value == null) {
            try {
                getDistributedCache().remove(distributedKey);
            } catch (NoSuchKeyExistedException e) {
                // If it was already removed from distributed cache, it's safe to ignore it...
                getLogger().debug("Already {} was removed from distributed cache.", distributedKey);
            }
        } else {
            // The value is serialized fully into memory first, and the distributed put receives a
            // byte stream over that buffer.
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            getConfiguration().getValueMapper().resolveFromCacheValue(value, os);
            ByteArrayInputStream in = new ByteArrayInputStream(os.toByteArray());
            getDistributedCache().put(distributedKey, in);
        }
    }

    @Override
    public void clear() {
        // Removes entries from the local store only; nothing is written to the distributed cache.
        for (K key : getInternalKeys()) {
            removeInternal(key);
        }
    }

    private V toValue(Entry<K, V> entry) {
        // A null entry means the key is not held locally.
        return entry == null ? null : entry.getValue();
    }

    protected abstract Entry<K, V> getInternal(K key);

    protected abstract Entry<K, V> putInternal(K key, V value);

    protected abstract Set<K> getInternalKeys();

    protected abstract Entry<K, V> removeInternal(K key);

    public abstract void write(K key, CompletionListener handler);

}
