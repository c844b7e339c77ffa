package com.draratro.csx.sagent.fw.cache.configuration;

import com.draratro.csx.sagent.fw.cache.SAgentCacheConfiguration;

/**
 * Mapper implemenation which map String cache key by not transforming actual key string.
 */
public class StringKeyMapper implements SAgentCacheConfiguration.KeyMapper<String> {


    /**
     * Returns its argument as-is.
     * 
     * @return cache additional key.
     */
    @Override
    public String resolveFromCacheKey(String cacheKey) {
        // Identity mapping: the stored key equals the caller's key, and null maps to null.
        return cacheKey;
    }


    /**
     * Returns its argument as-is.
     * 
     * @return cache key.
     */
    @Override
    public String resolveToCacheKey(String key) {
        // Inverse of resolveFromCacheKey, so both directions always agree.
        return key;
    }

}
