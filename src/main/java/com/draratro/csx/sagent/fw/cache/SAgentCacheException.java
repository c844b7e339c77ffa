/*
 * Unchecked exception for cache failures, such as a close that fails, as Closeable declares.
 */
package com.draratro.csx.sagent.fw.cache;

public class SAgentCacheException extends RuntimeException
{

	private static final long serialVersionUID = 1L;

	public SAgentCacheException(String message)
	{
		super(message);
	}

	public SAgentCacheException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
