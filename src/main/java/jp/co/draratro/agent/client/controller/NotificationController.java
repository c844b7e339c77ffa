/*
 * Lets the view add and remove notification objects in the notification model, and switch the
 * notification access flag in the security model. Both models come from the caller and must be
 * non-null. The add and delete methods also reject null objects with NullPointerException before
 * calling the model.
 */
package jp.co.draratro.agent.client.controller;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.client.model.notification.common.NotificationObject;
import jp.co.draratro.agent.client.model.security.SecurityModel;

public class NotificationController implements SAgentController {
    private NotificationModel mNotificationModel;
    private SecurityModel mSecurityModel;

    public NotificationController(NotificationModel notificationModel, SecurityModel securityModel) {
        Preconditions.checkNotNull(notificationModel);
        Preconditions.checkNotNull(securityModel);

        mNotificationModel = notificationModel;
        mSecurityModel = securityModel;
    }

    public void add(final NotificationObject notificationObject) {
        Preconditions.checkNotNull(notificationObject);
        mNotificationModel.add(notificationObject);
    }

    public void delete(final NotificationObject notificationObject) {
        Preconditions.checkNotNull(notificationObject);
        mNotificationModel.delete(notificationObject);
    }

    /**
     * This is the only path to the security model; a primitive flag needs no null check.
     */
    public void setNotificationAccess(boolean notificationAccess) {
        mSecurityModel.setNotificationAccess(notificationAccess);
    }
}
