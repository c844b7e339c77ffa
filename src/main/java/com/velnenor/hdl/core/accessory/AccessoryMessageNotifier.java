/*
 * Delivers each message to every registered listener, held in a copy-on-write set so that
 * registration and delivery may happen on different threads; hasListeners lets callers check
 * whether anyone is subscribed.
 */
package com.velnenor.hdl.core.accessory;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Thread-safe class for sending messages to subscribers.
 */
public class AccessoryMessageNotifier<T> {

    private final Set<AccessoryMessageListener<T>> mListeners
            = new CopyOnWriteArraySet<AccessoryMessageListener<T>>();

    public void notifyMessage(T message) {
        // Listeners run one by one on the caller's thread, over a snapshot taken when the loop
        // starts.
        for (AccessoryMessageListener<T> listener : mListeners) {
            listener.onMessageReceived(message);
        }
    }

    public void add(AccessoryMessageListener<T> listener) {
        mListeners.add(listener);
    }

    public void remove(AccessoryMessageListener<T> listener) {
        mListeners.remove(listener);
    }

    public boolean hasListeners() {
        return !mListeners.isEmpty();
    }
}
