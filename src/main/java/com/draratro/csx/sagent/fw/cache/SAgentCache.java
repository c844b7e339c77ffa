/*
 * A named cache of keys to values that belongs to a manager and holds its configuration. Most
 * changing operations come as an asynchronous form that reports to a CompletionListener and a
 * synchronous form that throws IOException. Entries carry their last update and access dates. Keys
 * convert to and from string distributed keys, which SAgentCaching turns into publish URLs.
 */
package com.draratro.csx.sagent.fw.cache;

import com.draratro.csx.sagent.fw.cache.event.CompletionListener;

import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * 
 * @param <K>
 *            key type
 * @param <V>
 *            value type
 */
public interface SAgentCache<K, V> extends Iterable<SAgentCache.Entry<K, V>>, Closeable
{

	SAgentCacheConfiguration<K, V> getConfiguration();

	String getName();

	SAgentCacheManager getManager();

	V get(final K key);

	boolean containsKey(final K key);

	void load(final K key, final boolean replaceExisting, final CompletionListener listener);

	V loadSynchronously(K key, boolean replacExisting) throws IOException;

	void loadAll(final Set<? extends K> keys, final boolean replaceExisting, final CompletionListener listener);

	void put(final K key, final V value);

	void put(final K key, final V value, final CompletionListener listener);

	void putSynchronously(K key, V value) throws IOException;

	V remove(final Object key);

	V remove(Object key, CompletionListener listener);

	V removeSynchronously(final Object key) throws IOException;

	V readSynchronously(K key) throws IOException;

	void writeSynchronously(K key, V value) throws IOException;

	void clear();

	/**
	 * Redeclared without a throws clause, since the SAgentCacheException from Closeable is
	 * unchecked.
	 */
	@Override
	void close();

	public interface Entry<K, V>
	{

		K getKey();

		V getValue();

		Date getUpdated();

		Date getAccessed();

		<T> T unwrap(Class<T> clazz);
	}

	/**
	 * Paired with toCacheKey so that a key can round-trip through its string form.
	 */
	public String toDistributedKey(K key);

	public K toCacheKey(String key) throws IllegalArgumentException;

	public Map<K, V> getView();
}
