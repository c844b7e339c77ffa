package com.draratro.csx.sagent.fw.cache;

import com.draratro.csx.sagent.fw.cache.event.EventListener;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Distributed lock that can be used between nodes in same scope.
 */
public interface SAgentDistributedLock extends Closeable
{

	/**
	 * Expiry date representing an unlocked state.
	 */
	Date UNLOCKED_EXPIRY = new Date(0);

	/**
	 * Interface constants such as UNLOCKED_EXPIRY are implicitly public static final and shared by
	 * all implementations.
	 */
	public ScheduledTask getScheduledTask();

	/**
	 * Get current lock object expiry time.
	 * 
	 * @return expiry date
	 */
	public Date getExpiry();

	/**
	 * Try to acquire lock.
	 * 
	 * @return {@code true} if the lock was acquired by this process, {@code false} if not.
	 */
	public boolean acquireLock();

	/**
	 * Acquire lock asynchronously.
	 * 
	 * @param listener
	 *            {@link SAgentDistributedLock#acquireLock()} results will be notified via the
	 *            listener interface.
	 */
	public void acquireLockAsynchronously(EventListener<? super SAgentDistributedLock> listener);

	/**
	 * Returns whether this lock object currently holds the lock.
	 * 
	 * @return {@code true} if the lock is held, or {@code false}.
	 */
	public boolean hasLock();

	/**
	 * Releases any lock of this lock object even when hasLock is false.
	 * 
	 * @see #close()
	 */
	public void releaseLock();

	/**
	 * Get the UUID of the lock manager which this instance belongs to.
	 * 
	 * @return lock manager UUID.
	 */
	public UUID getLockManagerUUID();

	/**
	 * Cache manager that obtains this lock instance.
	 */
	public SAgentCacheManager getCacheManager();

	/**
	 * Listeners are keyed by identity of use: removeListener takes the same object that was passed
	 * here.
	 */
	public void addListener(EventListener<SAgentDistributedLock> listener);

	/**
	 * Removes a listener from this lock.
	 * 
	 * @param listener
	 *            to be removed listener added by {@link #addListener(EventListener)}.
	 */
	public void removeListener(EventListener<SAgentDistributedLock> listener);

	/**
	 * This class represents the scheduled task.
	 */
	public interface ScheduledTask
	{
		/**
		 * Handle returned by schedule(). getInterval() reports the scheduling interval as a
		 * Duration.
		 */
		public boolean isCanceled();

		public boolean cancel(boolean mayInterruptIfRunning);

		public Runnable getTask();

		public Duration getInterval();
	}

	/**
	 * Schedules a task with the given interval.
	 *
	 * @param lockOperator
	 * @param delay
	 * @param unit
	 * @return the scheduled task
	 */
	public ScheduledTask schedule(Runnable lockOperator, long delay, TimeUnit unit);

	/**
	 * These names appear in SAgentCacheManager.getLockNames() and are the keys passed to
	 * getLockObject().
	 */
	public String getLockName();

}
