package com.velnenor.hostapp.xer10.notification;

import android.app.Notification;

/**
 * Listener interface for listening for change with the notification.
 */
public interface NotificationListener {

    /**
     * Will be notifies when the {@link android.app.Notification} has been changed.
     *
     * @param notification A deep copy of the changed notification.
     * @param prevData The previous notification data, or null if there is none.
     * @param currentData The current notification data.
     */
    void onNotificationChanged(Notification notification, NotificationData prevData, NotificationData currentData);

    /**
     * Will be notified when a request has been made to cancel the {@link android.app.Notification}.
     */
    void onNotificationCanceled();
}
