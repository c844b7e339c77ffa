/*
 * Gives each notification condition a non-null ModelProvider and a typed getModel lookup, and
 * leaves isMatch to subclasses; NotificationType names these subclasses and builds them through a
 * public constructor that takes the provider.
 */
package jp.co.draratro.agent.client.model.notification.common;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.model.BaseModel;
import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.ModelType;

/**
 * Base of the notification conditions, with access to the models.
 */
public abstract class BaseNotificationCondition implements NotificationCondition {

    private final ModelProvider mModelProvider;

    public BaseNotificationCondition(final ModelProvider modelProvider) {
        // A missing provider fails here, when the condition is built, rather than at the first
        // getModel call.
        mModelProvider = Preconditions.checkNotNull(modelProvider);
    }

    protected <T extends BaseModel> T getModel(final ModelType modelType) {
        return mModelProvider.getModel(modelType);
    }

    @Override
    public abstract boolean isMatch(NotificationObject notificationObject);
}
