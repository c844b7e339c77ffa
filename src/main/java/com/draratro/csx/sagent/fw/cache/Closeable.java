package com.draratro.csx.sagent.fw.cache;

/**
 * Defines the method required to close a resource.
 */
public interface Closeable extends java.io.Closeable
{

	/**
	 * Closes this resource, relinquishing any underlying resources.
	 * This method is invoked automatically on objects managed by the
	 * {@code try}-with-resources statement.
	 * <p>
	 * The declared exception is unchecked. No need to
	 * add "throws" in case of implementing this interface.
	 * 
	 * @throws SAgentCacheException in the case cache cannot be closed.
	 */
	@Override
	public void close() throws SAgentCacheException;

	/**
	 * Returns whether it has been closed.
	 * 
	 * @return {@code true} if yes, or {@code false}.
	 */
	public boolean isClosed();

	/**
	 * Add a callback to be called at close timing.
	 * 
	 * @param handler a callback to be called at close timing.
	 */
	public void addAfterClosedHandler(final Runnable handler);

}
