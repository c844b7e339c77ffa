package com.draratro.csx.sagent.fw.cache;

/**
 * This policy provides durations for TTL (time to live).
 */
public interface ExpiryPolicy
{
	/**
	 * The default configuration never expires.
	 */
	public static final ExpiryPolicy NEVER = new ExpiryPolicy()
		{

			// Default policy of SAgentCacheConfiguration. Entries expire neither after access nor
			// after update.
			@Override
			public Duration getAfterAccessed()
			{
				return Duration.ETERNAL;
			}

			@Override
			public Duration getAfterUpdated()
			{
				return Duration.ETERNAL;
			}

		};

	/**
	 * Gets TTL (time to live) from latest update.
	 * 
	 * @return The duration until entry get expired.
	 */
	public Duration getAfterUpdated();

	/**
	 * Gets TTL (time to live) from latest access.
	 * 
	 * @return The duration until entry get expired.
	 */
	public Duration getAfterAccessed();
}
