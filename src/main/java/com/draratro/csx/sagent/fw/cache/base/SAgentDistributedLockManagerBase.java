/*
 * Hands out one lock object per name. Each is created through the subclass's createLock on first
 * request and kept until it closes, when an after-close handler removes it from the map. Closing
 * the manager closes every kept lock, and those handlers empty the map.
 */
package com.draratro.csx.sagent.fw.cache.base;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.fw.cache.SAgentCacheManager;
import com.draratro.csx.sagent.fw.cache.SAgentDistributedLock;
import com.draratro.csx.sagent.fw.cache.integration.SAgentDistributedLockManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Base class of {@link SAgentDistributedLockManager}.
 */
public abstract class SAgentDistributedLockManagerBase extends CloseableBase implements SAgentDistributedLockManager {

    /**
     * A sorted concurrent map; a null name makes get throw NullPointerException.
     */
    private final Map<String, SAgentDistributedLock> mLockObjects = new ConcurrentSkipListMap<String, SAgentDistributedLock>();

    private final SAgentCacheManager mCacheManager;

    /**
     * Constructor.
     * 
     * @param cacheManager
     *            corresponding cache manager.
     */
    protected SAgentDistributedLockManagerBase(SAgentCacheManager cacheManager) {
        mCacheManager = Preconditions.checkNotNull(cacheManager);
    }

    @Override
    public final SAgentCacheManager getManager() {
        return mCacheManager;
    }

    @Override
    public final synchronized SAgentDistributedLock getLockObject(final String name) {
        ensureOpen();
        // The method is synchronized, so concurrent first requests for a name share one created
        // object.
        SAgentDistributedLock obj = mLockObjects.get(name);
        if (obj == null) {
            obj = Preconditions.checkNotNull(createLock(name));
            obj.addAfterClosedHandler(new Runnable() {

                @Override
                public void run() {
                    mLockObjects.remove(name);
                }
            });
            mLockObjects.put(name, obj);
        }
        return obj;
    }

    @Override
    public final Map<String, SAgentDistributedLock> getLockObjects() {
        synchronized (mLockObjects) {
            // Returns a copy, so locks created or closed later do not change the caller's map.
            return new HashMap<String, SAgentDistributedLock>(mLockObjects);
        }
    }

    /**
     * Create {@link SAgentDistributedLock} instance.
     * 
     * @param name
     *            name of the lock.
     * @return instance of {@link SAgentDistributedLock}
     */
    protected abstract SAgentDistributedLock createLock(String name);

    @Override
    protected void doClose() {
        for (SAgentDistributedLock lock : mLockObjects.values()) {
            // Each close removes its lock from the map through its handler while this loop runs;
            // the skip-list map's weakly consistent iterator allows that without
            // ConcurrentModificationException.
            lock.close();
        }
    }
}
