package jp.co.draratro.agent.client.model.notification.common;

/**
 * Decides whether an object belongs to a notification type.
 */
public interface NotificationCondition {
    /**
     * @param notificationObject object to check
     * @return true if it matches
     */
    boolean isMatch(NotificationObject notificationObject);
}
