/*
 * Broadcasts accessory connect and disconnect events to registered listeners.
 * notifyConnectionState picks the connected or disconnected callback and calls it on each listener
 * held in a copy-on-write set, so listeners may be added or removed from any thread, even during a
 * broadcast.
 */
package com.velnenor.hdl.core.accessory;

import com.velnenor.hdl.core.utils.HostAppLog;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Notifies registered listeners about Accessory connection state updates.
 */
public class AccessoryConnectionStateNotifier {

    private static final Class<AccessoryConnectionStateNotifier> LOG_TAG = AccessoryConnectionStateNotifier.class;
    private final Set<AccessoryConnectionStateListener> mConnectionStateListeners
                = new CopyOnWriteArraySet<AccessoryConnectionStateListener>();

    /**
     * The set keeps one entry per equal listener, so adding one twice still gives one call per
     * event; a null listener throws in the log call before it reaches the set.
     */
    public void add(AccessoryConnectionStateListener listener) {
        HostAppLog.d(LOG_TAG, "listener added class = %s", listener.getClass().getSimpleName(), new Exception());
        mConnectionStateListeners.add(listener);
    }

    public void remove(AccessoryConnectionStateListener listener) {
        HostAppLog.d(LOG_TAG, "listener removed class = %s", listener.getClass().getSimpleName(), new Exception());
        mConnectionStateListeners.remove(listener);
    }

    public void notifyConnectionState(boolean connectionState) {
        HostAppLog.d(LOG_TAG, "notifier = %d", mConnectionStateListeners.size());
        if (connectionState) {
            notifyConnected();
        } else {
            notifyDisconnected();
        }
    }

    private void notifyConnected() {
        // Iterates a snapshot, so a listener added during this loop is first called on the next
        // event.
        for (AccessoryConnectionStateListener stateListener : mConnectionStateListeners) {
            stateListener.onAccessoryConnected();
        }
    }

    private void notifyDisconnected() {
        for (AccessoryConnectionStateListener stateListener : mConnectionStateListeners) {
            stateListener.onAccessoryDisconnected();
        }
    }
}
