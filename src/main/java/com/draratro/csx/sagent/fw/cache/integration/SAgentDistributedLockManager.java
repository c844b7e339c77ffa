package com.draratro.csx.sagent.fw.cache.integration;

import com.draratro.csx.sagent.fw.cache.Closeable;
import com.draratro.csx.sagent.fw.cache.Duration;
import com.draratro.csx.sagent.fw.cache.SAgentCacheManager;
import com.draratro.csx.sagent.fw.cache.SAgentDistributedLock;

import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * Manages named locks on behalf of one cache manager and is identified by its UUID. acquireLock
 * blocks until the lock is granted and returns its expiry. extendLock, releaseLock and getExpiry
 * act only on locks the caller holds and declare NoSuchLockAcquiredException for that case. The
 * two Duration getters are approximations rather than guarantees.
 */
public interface SAgentDistributedLockManager extends Closeable {

    /**
     * The cache manager for whom is utilizing the manager.
     * 
     * @return {@link SAgentCacheManager} the cache manager.
     */
    SAgentCacheManager getManager();


    /**
     * The Lock manager url represnt the unique identify for external machine.
     * 
     * @return {@link UUID} manager url.
     */
    UUID getUUID();


    /**
     * The approximately cost to acquire a lock by this manager.
     * 
     * @return {@link Duration} approximately cost for a lock(evaluated).
     */
    Duration getApproximatelyCostForAcquiringLock();


    /**
     * The approximately expiry of aquired lock by this manager.
     * 
     * @return {@link Duration} approximately expiry of acquired lock(evaluated).
     */
    Duration getApproximatelyExpiryOfAcquiredLock();


    /**
     * Blocked until a lock of {@value lockName} is acquired for the caller.
     * 
     * @param lockName identitify corresponding lock object.
     * @return the expiration time of lock.
     * @throws IOException
     * @throws InterruptedException
     */
    Date acquireLock(String lockName) throws IOException, InterruptedException;


    /**
     * Extend a lock of {@value lockName} is held by the caller.
     * 
     * @param lockName identitify corresponding lock object.
     * @return the new expiration time of lock.
     * @throws IOException
     * @throws NoSuchLockAcquiredException
     */
    Date extendLock(final String lockName) throws IOException, NoSuchLockAcquiredException;


    /**
     * Release a lock of {@value lockName} is held by the caller.
     * 
     * @param lockName identitify corresponding lock object.
     * @throws IOException
     * @throws NoSuchLockAcquiredException
     */
    void releaseLock(final String lockName) throws IOException, NoSuchLockAcquiredException;


    /**
     * Get the expiration time of a lock of {@value lockName} is held by the caller.
     * 
     * @param lockName identitify corresponding lock object.
     * @throws IOException
     * @throws NoSuchLockAcquiredException
     */
    Date getExpiry(final String lockName) throws IOException, NoSuchLockAcquiredException;


    /**
     * Get the lockObject of {@value lockName}
     * 
     * @param lockName identitify corresponding lock object.
     */
    SAgentDistributedLock getLockObject(final String lockName);


    /**
     * Get all underlying {@link SAgentDistributedLock} owned by the manager.
     * 
     * @return map of lock objects.
     */
    Map<String, SAgentDistributedLock> getLockObjects();

}
