/*
 * Queues runnables passed to execute and runs them only when runAllNow is called, or drops them on
 * shutdown.
 */
package com.velnenor.hdl.features.anytimetalk.voice.utils;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * Executor which holds submitted runnables until runAllNow() is called.
 */
public class PendingExecutor implements Executor {
    private final ArrayList<Runnable> mPendingActions = new ArrayList<>();

    @Override
    public synchronized void execute(@NonNull final Runnable command) {
        mPendingActions.add(command);
    }

    /**
     * Runs tasks on the calling thread in submission order while holding the lock, then empties
     * the queue.
     */
    public synchronized void runAllNow() {
        for (final Runnable task : mPendingActions) {
            task.run();
        }
        mPendingActions.clear();
    }

    /**
     * Discards queued tasks without running them. Later execute calls still queue new tasks.
     */
    public synchronized void shutdown() {
        mPendingActions.clear();
    }
}
