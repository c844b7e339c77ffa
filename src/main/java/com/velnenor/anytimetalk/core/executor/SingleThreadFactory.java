/*
 * Thread factory that gives each thread it makes the same fixed name and forces it to be
 * non-daemon, because a new thread otherwise inherits daemon status from the thread creating it.
 */
package com.velnenor.anytimetalk.core.executor;

import android.support.annotation.NonNull;

import java.util.concurrent.ThreadFactory;

public class SingleThreadFactory implements ThreadFactory {

    private final String mThreadName;

    public SingleThreadFactory(@NonNull String threadName) {
        mThreadName = threadName;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, mThreadName);
        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }
        return thread;
    }
}
