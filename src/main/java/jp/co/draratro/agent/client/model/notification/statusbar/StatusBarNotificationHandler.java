/*
 * Routes each incoming notification event to one StatusBarEventHandler. It keeps only events of
 * type NOTIFICATION and looks the notification up in the notification model. It then picks the
 * handler class registered in StatusBarEventList for the notification's package, or
 * NotificationRecipeHandler otherwise, and runs it. Handler instances are created by reflection on
 * first use and cached per class, so later notifications for the same class reuse the same object
 * and any state it holds.
 */
package jp.co.draratro.agent.client.model.notification.statusbar;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorManager;
import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.client.model.notification.NotificationType;
import jp.co.draratro.agent.client.model.notification.common.BaseNotificationHandler;
import jp.co.draratro.agent.client.model.notification.common.NotificationEventValue;
import jp.co.draratro.agent.client.model.recipe.notification.NotificationRecipeHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatusBarNotificationHandler extends BaseNotificationHandler {
    private final Logger mLogger = LoggerFactory.getLogger(StatusBarNotificationHandler.class);
    private final DialogConductorManager mDialogConductorManager;
    /**
     * Plain HashMap filled lazily by execHandler and never cleared.
     */
    private final Map<Class, StatusBarEventHandler> mEventHandler;

    public StatusBarNotificationHandler(final DialogConductorManager dialogConductorManager) {
        super(dialogConductorManager);
        mDialogConductorManager = dialogConductorManager;
        mEventHandler = new HashMap<>();
    }

    public void onReceiveNotification(final NotificationEventValue eventValue) {
        mLogger.debug("onReceiveNotification");
        // Events of any other type are ignored.
        if (eventValue.getType() != NotificationType.NOTIFICATION) {
            return;
        }

        final NotificationModel notificationModel = getModel(ModelType.NOTIFICATION);
        // The cast requires the model to return a StatusBarNotificationObject for NOTIFICATION
        // events; any other type throws ClassCastException here.
        final StatusBarNotificationObject statusBarNotificationObject = (StatusBarNotificationObject) notificationModel.getNotificationObject(eventValue);
        // A null result from the model ends processing without running any handler.
        if (statusBarNotificationObject == null) {
            return;
        }
        final String packageName = statusBarNotificationObject.getPackageName();

        boolean isMatched = false;
        StatusBarEventList[] statusBarEventLists = StatusBarEventList.values();
        // Linear scan in declaration order. Because of the break only the first matching entry
        // runs, so a package listed twice would use the earlier handler.
        for (StatusBarEventList statusBarEventList : statusBarEventLists) {
            if (packageName.equals(statusBarEventList.getPackageName())) {
                isMatched = true;
                execHandler(statusBarEventList.getHandlerClass(), statusBarNotificationObject);
                break;
            }
        }
        // A package with no entry, e.g. "com.example.app", falls back to
        // NotificationRecipeHandler.
        if (!isMatched) {
            execHandler(NotificationRecipeHandler.class, statusBarNotificationObject);
        }
    }

    /**
     * Looks up the cached instance for clazz, creating and caching it on a miss, then calls exec.
     */
    private void execHandler(final Class<? extends StatusBarEventHandler> clazz, final StatusBarNotificationObject sbno) {
        StatusBarEventHandler statusBarEventHandler = null;

        try {
            statusBarEventHandler = mEventHandler.get(clazz);
            if (statusBarEventHandler == null) {
                // Requires a public constructor with exactly one DialogConductorManager parameter;
                // otherwise NoSuchMethodException is raised and rethrown below.
                Constructor<? extends StatusBarEventHandler> statusBarEventHandlerConstructor = clazz.getConstructor(DialogConductorManager.class);
                statusBarEventHandler = statusBarEventHandlerConstructor.newInstance(mDialogConductorManager);
                // The instance is cached only after construction succeeds, so a failed
                // construction is retried on the next notification.
                mEventHandler.put(clazz, statusBarEventHandler);
            }
            statusBarEventHandler.exec(sbno);
        } catch (final InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException
                e) {
            // Reflection failures are wrapped in an unchecked RuntimeException that reaches the
            // caller of onReceiveNotification. Unchecked exceptions thrown by exec itself pass
            // through unwrapped.
            throw new RuntimeException(e);
        }
    }
}
