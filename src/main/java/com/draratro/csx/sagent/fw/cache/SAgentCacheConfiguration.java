/*
 * Per-cache settings: key and value types, mappers that turn keys into strings and values into
 * streams, a write-through delay, an expiry policy and reload intervals with their keys. Instances
 * come only from newBuilder, whose inner Builder writes straight into the enclosing configuration.
 * build checks that both mappers are set and then returns that same object, not a copy.
 */
package com.draratro.csx.sagent.fw.cache;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.draratro.csx.sagent.fw.common.ValueObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public final class SAgentCacheConfiguration<K, V> extends ValueObject implements Serializable
{

	private static final long serialVersionUID = 1L;

	/**
	 * Used by withKeys to reject a collection that holds any null key.
	 */
	private static Predicate<Object> NOT_NULL = new Predicate<Object>()
		{
			@Override
			public boolean apply(Object input)
			{
				return input != null;
			}
		};

	private final Class<K> mKeyType;

	private final Class<V> mValueType;

	private KeyMapper<K> mKeyMapper;

	private ValueMapper<V> mValueMapper;

	/**
	 * A TreeMap ordered by Duration.compareTo, so intervals iterate from shortest to longest. Each
	 * interval maps to the set of keys that share it.
	 */
	private final Map<Duration, Set<K>> mReloading = new TreeMap<>();

	/**
	 * Stays at zero, and the expiry policy stays NEVER, unless the builder sets them.
	 */
	private Duration mWriteThroughDelay = Duration.ZERO;

	private ExpiryPolicy mExpiryPolicy = ExpiryPolicy.NEVER;

	private SAgentCacheConfiguration(Class<K> keyType, Class<V> valueType)
	{
		mKeyType = Preconditions.checkNotNull(keyType);
		mValueType = Preconditions.checkNotNull(valueType);
	}

	public Class<K> getKeyType()
	{
		return mKeyType;
	}

	public Class<V> getValueType()
	{
		return mValueType;
	}

	public KeyMapper<K> getKeyMapper()
	{
		return mKeyMapper;
	}

	public ValueMapper<V> getValueMapper()
	{
		return mValueMapper;
	}

	public Duration getWriteThroughDelay()
	{
		return mWriteThroughDelay;
	}

	public ExpiryPolicy getExpiryPolicy()
	{
		return mExpiryPolicy;
	}

	/**
	 * The map is read-only, but the key sets inside it are the same HashSets that the builder
	 * fills.
	 */
	public Map<Duration, Set<K>> getReloading()
	{
		return Collections.unmodifiableMap(mReloading);
	}

	public static <K, V> SAgentCacheConfiguration<K, V>.Builder newBuilder(Class<K> keyType, Class<V> valueType)
	{
		// Null types fail in the constructor before any builder exists.
		return new SAgentCacheConfiguration<K, V>(keyType, valueType).new Builder();
	}

	public class Builder
	{

		/**
		 * Remains null unless withExpiryAfterUpdated is called; build turns it into an expiry
		 * policy.
		 */
		private Duration mExpiryAfterLoad;

		Builder()
		{
		}

		public Builder withExpiryAfterUpdated(long amount, TimeUnit unit)
		{
			// Duration.of rejects units finer than milliseconds and negative amounts. For example,
			// 5 MINUTES becomes 300000 ms.
			mExpiryAfterLoad = Duration.of(amount, unit);
			return this;
		}

		public Builder withWriteThroughDelay(long amount, TimeUnit unit)
		{
			mWriteThroughDelay = Duration.of(amount, unit);
			return this;
		}

		public ReloadingBuilder addReloading(long amount, TimeUnit unit)
		{
			return new ReloadingBuilder(amount, unit);
		}

		public class ReloadingBuilder
		{

			private final Duration mInterval;

			ReloadingBuilder(long amount, TimeUnit unit)
			{
				mInterval = Duration.of(amount, unit);
			}

			@SuppressWarnings("unchecked")
			public Builder withKeys(K... key)
			{
				return withKeys(Arrays.asList(key));
			}

			public Builder withKeys(Collection<K> keys)
			{
				// One null element rejects the whole collection before any key is added.
				Preconditions.checkArgument(Iterables.all(keys, NOT_NULL));
				// An empty collection stores nothing, so no interval ever maps to an empty set.
				if (!keys.isEmpty())
				{
					// Duration equality compares milliseconds, so 10 SECONDS and 10000
					// MILLISECONDS share one set. Adding a and b, then b and c, gives the set {a,
					// b, c}.
					Set<K> targetKeys = mReloading.get(mInterval);
					if (targetKeys == null)
					{
						targetKeys = new HashSet<>();
						mReloading.put(mInterval, targetKeys);
					}
					targetKeys.addAll(keys);
				}

				// Returns the outer builder so the chain can continue.
				return Builder.this;
			}

		}

		public Builder withKeyMapper(KeyMapper<K> keyMapper)
		{
			mKeyMapper = Preconditions.checkNotNull(keyMapper);
			return this;
		}

		public Builder withValueMapper(ValueMapper<V> valueMapper)
		{
			mValueMapper = Preconditions.checkNotNull(valueMapper);
			return this;
		}

		public SAgentCacheConfiguration<K, V> build()
		{
			// Both mappers must be set, or build throws IllegalStateException.
			Preconditions.checkState(mKeyMapper != null, "mCacheLoader"); //$NON-NLS-1$
			Preconditions.checkState(mValueMapper != null, "mCacheWriter"); //$NON-NLS-1$
			if (mExpiryAfterLoad != null)
			{
				// Entries expire only by time since update; access never expires them. The policy
				// reads the builder field on each call, so a later withExpiryAfterUpdated on the
				// same builder changes the duration it returns.
				mExpiryPolicy = new ExpiryPolicy()
					{
						@Override
						public Duration getAfterAccessed()
						{
							return Duration.ETERNAL;
						}

						@Override
						public Duration getAfterUpdated()
						{
							return mExpiryAfterLoad;
						}
					};
			}

			return SAgentCacheConfiguration.this;
		}
	}

	/**
	 * Converts cache keys to string distributed keys and back.
	 */
	public interface KeyMapper<K>
	{

		public String resolveFromCacheKey(K key);

		public K resolveToCacheKey(String distributedKey);
	}

	/**
	 * Writes a value to a stream and reads it back.
	 */
	public interface ValueMapper<V>
	{

		public void resolveFromCacheValue(V value, OutputStream stream) throws IOException;

		public V resolveToCacheValue(InputStream stream) throws IOException;

	}

}
