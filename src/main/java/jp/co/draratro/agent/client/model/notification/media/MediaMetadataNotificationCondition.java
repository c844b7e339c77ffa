/*
 * Condition for the MEDIA_METADATA type. It accepts an object by its runtime class alone, so every
 * MediaMetadataNotificationObject matches whatever its artist, title or album.
 */
package jp.co.draratro.agent.client.model.notification.media;

import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.notification.common.BaseNotificationCondition;
import jp.co.draratro.agent.client.model.notification.common.NotificationObject;

/**
 * Matches {@link MediaMetadataNotificationObject}s.
 */
public class MediaMetadataNotificationCondition extends BaseNotificationCondition {

    public MediaMetadataNotificationCondition(final ModelProvider modelProvider) {
        super(modelProvider);
    }

    @Override
    public boolean isMatch(final NotificationObject notificationObject) {
        // instanceof is false for null, so a null object never matches.
        return notificationObject instanceof MediaMetadataNotificationObject;
    }
}
