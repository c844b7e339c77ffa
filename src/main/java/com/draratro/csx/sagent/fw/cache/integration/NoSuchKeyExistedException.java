/*
 * Exception carrying the key that was looked up and the cache it was looked up in. Its message is
 * not passed to the superclass; getMessage builds it from both fields each time it is called.
 */
package com.draratro.csx.sagent.fw.cache.integration;

/**
 * Thrown when key is not found in the cache.
 */
public class NoSuchKeyExistedException extends Exception {


    private static final long serialVersionUID = 4995456438747697589L;


    private final String mKeyName;

    private final SAgentDistributedCache mDistributedCache;


    public NoSuchKeyExistedException(String keyName, SAgentDistributedCache distributedCache) {
        mKeyName = keyName;
        mDistributedCache = distributedCache;
    }


    public String getKeyName() {
        return mKeyName;
    }


    public SAgentDistributedCache getDistributedCache() {
        return mDistributedCache;
    }


    @Override
    public String getMessage() {
        // A null key or cache shows up as "null" in the text.
        return "keyName: " + mKeyName + " distributedCache: " + mDistributedCache;
    }

}
