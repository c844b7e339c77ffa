package com.velnenor.hdl.core.utils;

/**
 * Builds wakeful executors.
 */
public interface WakefulExecutorFactory {

    /**
     * @param syncName name of the executor thread and its wake lock.
     */
    WakefulExecutor createExecutor(String syncName);
}
