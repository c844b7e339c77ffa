package com.draratro.csx.sagent.fw.cache.integration;

import org.apache.commons.lang3.StringUtils;

/**
 * Thrown when lock is not acquired.
 */
public class NoSuchLockAcquiredException extends Exception {

    /**
     * Fixed so serialized forms stay readable across builds.
     */
    private static final long serialVersionUID = -283437790707978354L;

    private final String mLockName;

    private final SAgentDistributedLockManager mLockManager;


    /**
     * @param lockName associated for acquired lock.
     * @param lockManager lock manager which is trying to acquire lock.
     */
    public NoSuchLockAcquiredException(String lockName, SAgentDistributedLockManager lockManager) {
        // The message uses the raw name, so a null name appears as "null" here.
        super("lockName: " + lockName + " lockManager: " + lockManager);
        // The getter never returns null: a null name becomes "<unspecified>".
        mLockName = StringUtils.defaultString(lockName, "<unspecified>");
        mLockManager = lockManager;
    }


    public String getLockName() {
        return mLockName;
    }


    public SAgentDistributedLockManager getLockManager() {
        return mLockManager;
    }

}
