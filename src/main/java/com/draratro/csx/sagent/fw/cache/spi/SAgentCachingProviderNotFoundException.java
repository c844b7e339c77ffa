/*
 * Signals that no caching provider was found. It takes either a free-form message or a manager
 * URI, which is turned into a "Specified URI:" message.
 */
package com.draratro.csx.sagent.fw.cache.spi;

import com.draratro.csx.sagent.fw.cache.SAgentCacheException;

import java.net.URI;

public class SAgentCachingProviderNotFoundException extends SAgentCacheException {

    private static final long serialVersionUID = 8238128048845599615L;

    public SAgentCachingProviderNotFoundException(String msg) {
        super(msg);
    }


    public SAgentCachingProviderNotFoundException(URI managerUri) {
        this("Specified URI:" + managerUri);
    }

}
