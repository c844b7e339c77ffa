package com.velnenor.hdl.core.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * A change listener that uses a {@link Handler} to notify the listeners i.e.
 * all the listeners run on the handlers thread.
 *
 * @param <T> The type of the affected object
 */
public class ChangeNotifier<T> extends DirectChangeNotifier<T> {
    /**
     * Decides the thread that listeners run on.
     */
    protected final Handler mHandler;

    public ChangeNotifier() {
        super();
        // Listeners run on the main thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public ChangeNotifier(ChangeListener<T> listener) {
        super(listener);
        mHandler = new Handler(Looper.getMainLooper());
    }

    public ChangeNotifier(List<ChangeListener<T>> listeners) {
        super(listeners);
        mHandler = new Handler(Looper.getMainLooper());
    }

    public ChangeNotifier(final Handler handler, List<ChangeListener<T>> listeners) {
        super(listeners);
        mHandler = handler;
    }

    @Override
    public void notifyChange(T newValue) {
        // Iterates a copy-on-write snapshot, so listeners added or removed during this loop don't
        // affect this round.
        for (ChangeListener<T> listener : mListeners) {
            notifyListener(listener, newValue);
        }
    }

    @Override
    public void notifyListener(final ChangeListener<T> listener, final T newValue) {
        // On the handler's own thread the call is immediate. From any other thread it is posted
        // and runs later, even if the listener was removed in between.
        if (Looper.myLooper() == mHandler.getLooper()) {
            listener.onChange(newValue);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onChange(newValue);
                }
            });
        }
    }
}
