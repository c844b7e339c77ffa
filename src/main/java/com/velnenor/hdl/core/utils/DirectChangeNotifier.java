package com.velnenor.hdl.core.utils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A simple class that manages a {@link List} of {@link ChangeListener}s,
 * and notifies them when a change happens.
 *
 * @param <T> The type of the affected object
 */
public class DirectChangeNotifier<T> {
    /**
     * Copy-on-write, so listeners may add or remove listeners while being notified; each round
     * iterates a snapshot.
     */
    protected final List<ChangeListener<T>> mListeners;

    public DirectChangeNotifier() {
        // The empty list is copied into a new mutable list by the list constructor, so add works
        // afterwards.
        this(Collections.<ChangeListener<T>>emptyList());
    }

    public DirectChangeNotifier(ChangeListener<T> listener) {
        this();

        mListeners.add(listener);
    }

    public DirectChangeNotifier(List<ChangeListener<T>> listeners) {
        // Copies the given list; later changes to the caller's list are not seen here.
        mListeners = new CopyOnWriteArrayList<ChangeListener<T>>(listeners);
    }

    /**
     * Notifies all listeners
     */
    public void notifyChange(T newValue) {
        notifyListeners(newValue);
    }

    protected void notifyListeners(T newValue) {
        for (ChangeListener<T> listener : mListeners) {
            notifyListener(listener, newValue);
        }
    }

    /**
     * Runs synchronously on the caller's thread. Subclasses override this to change the thread.
     */
    protected void notifyListener(final ChangeListener<T> listener, final T newValue) {
        listener.onChange(newValue);
    }

    /**
     * Registers a ChangeListener. Only one ChangeListener for the same object
     * can be registered.
     *
     * @param listener The listener realization
     */
    public void addListener(final ChangeListener<T> listener) {
        // Duplicates are judged by equals, so a registered listener is not added twice and is
        // notified once per change.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Unregisters the ChangeListener. If the ChangeListener is not registered,
     * unregistering is ignored.
     *
     * @param listener The listener realization
     */
    public void removeListener(final ChangeListener<T> listener) {
        mListeners.remove(listener);
    }

    public void removeListeners() {
        mListeners.clear();
    }

    /**
     * Checks if there are any registered listeners
     *
     * @return true is there are any registered listeners, false otherwise.
     */
    public boolean hasListeners() {
        return (mListeners.size() > 0);
    }
}
