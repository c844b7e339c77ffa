package jp.co.draratro.agent.client.model.notification;

import jp.co.draratro.agent.client.model.notification.common.NotificationCondition;
import jp.co.draratro.agent.client.model.notification.intent.IntentActionNotificationCondition;
import jp.co.draratro.agent.client.model.notification.media.MediaMetadataNotificationCondition;
import jp.co.draratro.agent.client.model.notification.media.MediaPlaybackStatusNotificationCondition;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarNotificationCondition;

/**
 * Kinds of notifications the {@link NotificationModel} keeps: the condition an object must match to
 * be stored under the type, and how many objects of the type are kept.
 */
public enum NotificationType {
    /** status bar notifications of the apps the user enabled. */
    NOTIFICATION(StatusBarNotificationCondition.class, 100),
    /** now-playing metadata of media sessions. */
    MEDIA_METADATA(MediaMetadataNotificationCondition.class, 2),
    /** playback state of media sessions. */
    MEDIA_PLAYBACK_STATE(MediaPlaybackStatusNotificationCondition.class, 2),
    /** intents asking for a recipe action. */
    INTENT_ACTION(IntentActionNotificationCondition.class, 10);

    private final Class<? extends NotificationCondition> mCondition;
    private final int mMaxObjectsSize;

    NotificationType(Class<? extends NotificationCondition> condition, int maxObjectsSize) {
        mCondition = condition;
        mMaxObjectsSize = maxObjectsSize;
    }

    /**
     * @return condition class, which has a public (ModelProvider) constructor
     */
    public Class<? extends NotificationCondition> getCondition() {
        return mCondition;
    }

    /**
     * @return how many objects of this type are kept
     */
    public int getMaxObjectsSize() {
        return mMaxObjectsSize;
    }
}
