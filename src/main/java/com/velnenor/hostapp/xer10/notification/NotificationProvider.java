package com.velnenor.hostapp.xer10.notification;

/**
 * This interface is for providing application specific notification updates.
 */
public interface NotificationProvider {
    /**
     * Requests an update of the notification. The controller for which the
     * notification is needed will be notified when available.
     */
    void requestNotificationUpdate();
}
