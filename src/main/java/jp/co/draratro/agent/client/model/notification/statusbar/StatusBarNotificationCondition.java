/*
 * Decides whether a notification should be handled: it must be a StatusBarNotificationObject whose
 * package name is a key in the notification app list held by the user-setting model.
 */
package jp.co.draratro.agent.client.model.notification.statusbar;

import java.util.Map;

import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.notification.common.BaseNotificationCondition;
import jp.co.draratro.agent.client.model.notification.common.NotificationObject;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatusBarNotificationCondition extends BaseNotificationCondition {
    private final Logger mLogger = LoggerFactory.getLogger(StatusBarNotificationCondition.class);

    public StatusBarNotificationCondition(final ModelProvider modelProvider) {
        super(modelProvider);
    }

    @Override
    public boolean isMatch(final NotificationObject notificationObject) {
        // Other notification kinds never match, so this condition accepts only status-bar
        // notifications.
        if (!(notificationObject instanceof StatusBarNotificationObject)) {
            return false;
        }
        final StatusBarNotificationObject statusBarNotificationObject = (StatusBarNotificationObject) notificationObject;
        final String packageName = statusBarNotificationObject.getPackageName();
        mLogger.debug(packageName);
        // Uses get != null rather than containsKey, so a package mapped to a null value counts as
        // not listed. The list is read from the settings again on every call.
        return (getNotificationAppList().get(packageName) != null);
    }

    /**
     * Returns the map the user-setting model holds, keyed by package name.
     */
    public Map<String, String> getNotificationAppList() {
        final UserSettingModel userSettingModel = getModel(ModelType.USER_SETTING);
        return userSettingModel.getNotificationAppList();
    }
}
