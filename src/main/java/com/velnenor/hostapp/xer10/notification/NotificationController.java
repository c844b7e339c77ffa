package com.velnenor.hostapp.xer10.notification;

import android.app.Notification;

import com.velnenor.hdl.core.utils.HostAppLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class is responsible for registering listeners that should listen for changes that can occur
 * with a notification.
 */
public class NotificationController {

    public static final String FEATURE_NAME = "hostapp_feature_notification";

    private static final Class<NotificationController> LOG_TAG = NotificationController.class;

    private NotificationProvider mProvider;

    /**
     * Copy-on-write, so a listener may register or unregister inside a callback; the running loop
     * keeps iterating its snapshot.
     */
    private List<NotificationListener> mListeners = new CopyOnWriteArrayList<>();
    private NotificationData mNotificationData;

    private Notification  mNotification;

    /**
     * Register listeners that should listen for changes that can occur with a Notification.
     *
     * @param listener Listener instance that should implement the
     *                 {@link NotificationListener} interface.
     */
    public void registerNotificationListener(NotificationListener listener) {
        // A late listener gets the current state at once, with prevData null. Nothing is replayed
        // until a non-null notification and data have been set.
        mListeners.add(listener);
        if (mNotification != null && mNotificationData != null) {
            listener.onNotificationChanged(mNotification.clone(), null, mNotificationData);
        }

    }

    /**
     * Unregister listeners that were registered with the
     * {@link #registerNotificationListener(NotificationListener)} method and should be removed.
     *
     * @param listener Listener instance that should implement the
     *                 {@link NotificationListener} interface.
     */
    public void unregisterNotificationListener(NotificationListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Set a specific notification
     *
     * @param notification The notification which should be used.
     * @param data The data the notification was built from.
     * @param force Notify listeners even if the data is unchanged.
     */
    public void setNotification(Notification notification, NotificationData data, boolean force) {
        // Listeners are skipped when data equals the stored data, unless force is set. The first
        // call always passes. The notification itself is never compared, so a new notification
        // with equal data is dropped without force.
        if (force || mNotificationData == null || !mNotificationData.equals(data)) {
            // Captured before overwriting so listeners receive the previous data.
            NotificationData old = mNotificationData;
            mNotification = notification;
            mNotificationData = data;
            HostAppLog.d(LOG_TAG,"setNotification prev:" + old + " new:" + mNotificationData);
            notifyChanges(notification, old, mNotificationData);
        }
    }

    /**
     * Notify all listeners that the notification that was provided earlier, has now been canceled.
     */
    public void cancelNotification() {
        // The stored notification and data are kept, so listeners registered later still get them
        // replayed.
        notifyCanceled();
    }

    /**
     * Gets a deep copy of the latest set notification.
     *
     * @return a deep copy of the latest set notification.
     */
    public Notification getNotification() {
        // Throws NullPointerException if no notification has been set yet.
        return mNotification.clone();
    }

    /**
     * Sets a {@link NotificationProvider} implementation which can be used to provide a application
     * specific notification.
     *
     * @param provider The {@link NotificationProvider} implementation instance.
     */
    public void setNotificationProvider(NotificationProvider provider) {
        // A null provider is ignored; use removeNotificationProvider to clear it.
        if (provider != null) {
            mProvider = provider;
        }
    }

    /**
     * Removes the currently registered {@link NotificationProvider}.
     */
    public void removeNotificationProvider() {
        mProvider = null;
    }

    /**
     * Request an update of the notification. If a {@link NotificationProvider} implementation is
     * registered it will provide an application specific notification.
     */
    public void requestNotificationUpdate() {
        if (mProvider != null) {
            mProvider.requestNotificationUpdate();
        }
    }

    /**
     * Notify changes to all registered listeners.
     */
    private void notifyChanges(Notification notification, NotificationData oldData, NotificationData newData) {
        // Each listener gets its own clone, so one listener's changes reach neither the others nor
        // the stored notification.
        for (NotificationListener listener : mListeners) {
            //Provide a clone of the notification instance
            listener.onNotificationChanged(notification.clone(),oldData, newData);
        }
    }

    /**
     * Notify to all registers listeners that the notification has been canceled.
     */
    private void notifyCanceled() {
        for (NotificationListener listener : mListeners) {
            listener.onNotificationCanceled();
        }
    }

}
