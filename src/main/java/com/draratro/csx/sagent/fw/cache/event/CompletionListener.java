package com.draratro.csx.sagent.fw.cache.event;

/**
 * Receives the outcome of an asynchronous cache operation, either as success or as the exception
 * raised.
 */
public interface CompletionListener {


    /**
     * Called by the cache implementation to indicate successful completion of an asynchronous operation.
     */
    void onCompletion();


    /**
     * Called by the cache implementation when an errors occurs during completion of an asynchronous operation.
     * 
     * @param exception the cause of the errors
     */
    void onException(Exception exception);

}
