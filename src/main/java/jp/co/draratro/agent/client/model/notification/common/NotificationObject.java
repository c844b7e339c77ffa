package jp.co.draratro.agent.client.model.notification.common;

/**
 * An object stored in the notification model.
 */
public interface NotificationObject {
    /**
     * @return id of the object, unique in the process
     */
    String getId();
}
