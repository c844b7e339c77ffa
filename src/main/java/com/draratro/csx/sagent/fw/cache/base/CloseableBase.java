/*
 * Implements a one-shot close: close runs the subclass's doClose once, marks the object closed,
 * then runs the after-close handlers in the order they were added, all under this object's
 * monitor. Subclasses call ensureOpen to reject work once that has happened.
 */
package com.draratro.csx.sagent.fw.cache.base;

import com.draratro.csx.sagent.fw.cache.Closeable;

import java.util.ArrayList;
import java.util.List;

/**
 * Base implementation of {@link Closeable}.
 */
public abstract class CloseableBase implements Closeable {

    private boolean mClosed;

    private final List<Runnable> mAfterClosedHandlers = new ArrayList<Runnable>();

    @Override
    public final synchronized void close() {
        if (!mClosed) {
            // If doClose throws, the flag stays false and no handler runs, so a later close call
            // tries again.
            doClose();
            mClosed = true;
            executeAfterClosedHandlers();
        }
    }

    @Override
    public final synchronized boolean isClosed() {
        return mClosed;
    }

    protected synchronized void ensureOpen() {
        if (mClosed) {
            throw new IllegalStateException(String.format("%s is already Closed", this));
        }
    }

    protected abstract void doClose();

    @Override
    public final synchronized void addAfterClosedHandler(Runnable handler) {
        mAfterClosedHandlers.add(handler);
    }

    private void executeAfterClosedHandlers() {
        for (Runnable handler : mAfterClosedHandlers) {
            handler.run();
        }
    }
}
