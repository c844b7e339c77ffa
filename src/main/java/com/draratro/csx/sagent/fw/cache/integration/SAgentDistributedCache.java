package com.draratro.csx.sagent.fw.cache.integration;

import com.draratro.csx.sagent.fw.cache.Closeable;
import com.draratro.csx.sagent.fw.cache.SAgentCacheManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

/**
 * Cache which is distributed within an application.
 * 
 */
public interface SAgentDistributedCache extends Closeable {

    /**
     * Maps between published URLs and cache key names so entries can be addressed by URL.
     */
    interface PublishUrlConverter {

        /**
         * May throw IllegalArgumentException for a URL this cache cannot map to a key.
         */
        String toKey(URL url) throws IllegalArgumentException;


        /**
         * Reverse of toKey for a key name.
         */
        URL toURL(String key);
    }


    /**
     * Get the cache manager for this whiteboard.
     * 
     * @return the instance of {@link SAgentCacheManager}.
     */
    SAgentCacheManager getManager();


    /**
     * Put immediately the specified InputStream as specified key.
     * 
     * @param keyName the specified key under which the instance of {@link InputStream} is stored in the cache.
     * @param inputStream the specified {@link InputStream} to be put into the cachce.
     * @throws IOException
     */
    void put(String keyName, InputStream inputStream) throws IOException;


    /**
     * Check if key exists in the cache.
     * 
     * @param keyName the specified key name.
     * @return whether key exists in the cache or not
     * @throws IOException
     */
    boolean hasKey(String keyName) throws IOException;


    /**
     * Get corresponding instance of {@link InputStream} stored under specified key.
     * 
     * @param keyName the specified keyName of the instance of {@link InputStream}.
     * @return the specified instance of {@link InputStream}.
     * @throws IOException
     * @throws NoSuchKeyExistedException if key does not exist.
     */
    InputStream get(String keyName) throws IOException, NoSuchKeyExistedException;


    /**
     * Get all keys of this whiteboard's cache.
     * 
     * @return an iterator to traverse all existing keys in the cache.
     * @throws IOException
     */
    Iterator<String> listKeys() throws IOException;


    /**
     * Remove specified entry from the cache.
     * 
     * @param keyName the keyName to identify which stream should be removed from the shared cache.
     * @throws IOException
     * @throws NoSuchKeyExistedException
     */
    void remove(String keyName) throws IOException, NoSuchKeyExistedException;


    /**
     * Caches that do not support URL publishing may throw UnsupportedOperationException instead of
     * returning a converter.
     */
    PublishUrlConverter getPublishUrlConverter() throws UnsupportedOperationException;

}
