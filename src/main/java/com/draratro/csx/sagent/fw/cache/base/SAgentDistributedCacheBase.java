/*
 * Gives distributed cache implementations a stored manager reference and closable state. Publish
 * URL conversion is unsupported unless a subclass overrides it, and closing does nothing beyond
 * the base flag and handlers.
 */
package com.draratro.csx.sagent.fw.cache.base;

import com.draratro.csx.sagent.fw.cache.SAgentCacheManager;
import com.draratro.csx.sagent.fw.cache.integration.SAgentDistributedCache;

/**
 * Base class of SAgentDistributedCache.
 */
public abstract class SAgentDistributedCacheBase extends CloseableBase implements SAgentDistributedCache {

    /**
     * The cache manager which manages this cache.
     */
    private final SAgentCacheManager mManager;

    protected SAgentDistributedCacheBase(SAgentCacheManager manager) {
        // The manager is stored without a null check.
        mManager = manager;
    }

    @Override
    public SAgentCacheManager getManager() {
        return mManager;
    }

    @Override
    public PublishUrlConverter getPublishUrlConverter() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void doClose() {
        // do nothing.
    }
}
