/*
 * Pairs a notification type with an id in final fields that are set once. Handlers check the type
 * first, and the notification model uses the whole value to find the stored notification object.
 */
package jp.co.draratro.agent.client.model.notification.common;

import jp.co.draratro.agent.client.model.event.ModelEventObject;
import jp.co.draratro.agent.client.model.notification.NotificationType;

public class NotificationEventValue implements ModelEventObject {
    private final NotificationType mType;
    private final String mId;

    public NotificationEventValue(final NotificationType type, final String id) {
        mType = type;
        mId = id;
    }

    public NotificationType getType() {
        return mType;
    }

    public String getId() {
        return mId;
    }

}
