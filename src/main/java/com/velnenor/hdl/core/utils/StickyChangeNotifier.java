package com.velnenor.hdl.core.utils;

/**
 * A change listener that stores the last change and notifies the
 * listeners with that change each time a listener is added,
 * even if there has been no change since the listener was added.
 *
 * @param <T> The type of the affected object
 */
public class StickyChangeNotifier<T> extends ChangeNotifier<T> {
    private T mStickyChange;
    /**
     * A separate flag lets a stored null still count as a change.
     */
    private boolean mIsStickyChangeAvailable = false;

    @Override
    public void notifyChange(T newValue) {
        // Stored before notifying, so a listener added during this round still gets the latest
        // value.
        mStickyChange = newValue;
        mIsStickyChangeAvailable = true;
        super.notifyChange(newValue);
    }

    @Override
    public void addListener(ChangeListener<T> listener) {
        super.addListener(listener);

        if (mIsStickyChangeAvailable) {
            // Replayed even when the listener was already registered.
            notifyListener(listener, mStickyChange);
        }
    }
}
