/*
 * Pairs a required provider URI with properties. The constructor copies the properties in and
 * getProperties copies them out, so no caller holds the stored object. Equality and hash use both
 * fields.
 */
package com.draratro.csx.sagent.fw.cache;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.fw.common.ValueObject;

import java.io.Serializable;
import java.net.URI;
import java.util.Properties;

/**
 * Manager configuration object.
 * 
 */
public class SAgentCacheManagerConfiguration extends ValueObject implements Serializable
{

	private static final long serialVersionUID = -2886203699475863914L;

	private final URI mUri;

	private final Properties mProperties;

	public SAgentCacheManagerConfiguration(URI uri, Properties properties)
	{
		mUri = Preconditions.checkNotNull(uri);
		// The copy flattens default properties into plain entries and keeps only String keys and
		// values.
		mProperties = Utils.copy(properties);
	}

	public URI getURI()
	{
		return mUri;
	}

	public Properties getProperties()
	{
		return Utils.copy(mProperties);
	}

	@Override
	public boolean equals(Object obj)
	{
		boolean result = false;
		if (obj instanceof SAgentCacheManagerConfiguration)
		{
			SAgentCacheManagerConfiguration other = (SAgentCacheManagerConfiguration) obj;
			result = mUri.equals(other.mUri)
					&& mProperties.equals(other.mProperties);
		}
		return result;
	}

	@Override
	public int hashCode()
	{
		// Equal URIs and equal properties give equal XOR results, which matches equals.
		return mUri.hashCode() ^ mProperties.hashCode();
	}

}
