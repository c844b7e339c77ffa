/*
 * Handles each incoming status-bar notification for read-aloud. It stops when the notification
 * feature is disabled, or when privacy protection is on and the package is a protection target
 * (every package but NewsSuite). Otherwise it passes the notification, together with the stored
 * notifications posted within the minute before it, to the analyzer. When an item comes back, it
 * posts a NOTIFIED_READ_NOTIFICATION event carrying that item serialized.
 */
package jp.co.draratro.agent.client.model.recipe.notification;

import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.api.event.EventBuilder;
import com.draratro.csx.sagent.recipe.common.api.event.Events;
import com.draratro.csx.sagent.util.communication.NotifiedMsgItem;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorManager;
import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.client.model.notification.NotificationType;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarEventHandler;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarNotificationObject;
import jp.co.draratro.agent.recipe.notification.api.a2.NotificationEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通知読み上げのイベントハンドラ。
 */
public class NotificationRecipeHandler extends StatusBarEventHandler {

    /**
     * ロガー
     */
    private final Logger mLogger = LoggerFactory.getLogger(NotificationRecipeHandler.class);

    public NotificationRecipeHandler(DialogConductorManager dialogConductorManager) {
        super(dialogConductorManager);
    }

    @Override
    public void exec(StatusBarNotificationObject notificationObject) {
        // 利用停止設定されていたら読み上げをしない
        if (!isEnableNotificationFuncstion()) {
            return;
        }

        // 個人情報保護対象の通知パッケージかを判断する
        NotificationMessageAnalyzer analyzer = new NotificationMessageAnalyzer();
        // With privacy protection enabled, only NewsSuite notifications get past this point.
        if (analyzer.isPrivacyProtectionTarget(notificationObject) && isEnablePrivacyProtection()) {
            return;
        }

        // 通知メッセージの読み上げを判定
        NotifiedMsgItem notifiedItem = analyzer.getMessageObject(notificationObject, getNotificationObjects(notificationObject.getPostTime()));

        // A null item means the analyzer rejected the notification as empty, a system message,
        // lacking actions, or a duplicate.
        if (notifiedItem != null) {
            // 読み上げられる通知の場合、新しいNotifiedMsgItemのイベントを作成しRecipeに投げる
            mLogger.debug("New message is read item. Id={}", notificationObject.getId());
            putEvent(createEvent(notificationObject, notifiedItem));
        } else {
            // 読み上げられない通知の場合、ログ出力
            mLogger.debug("New message is not read item. Id={}", notificationObject.getId());
        }
    }

    /**
     * NOTIFIED_READ_NOTIFICATIONイベントを作成する。
     *
     * @param notificationObject 通知オブジェクト
     * @param notifiedItem       NotifiedMsgItem
     * @return 通知読み上げイベント
     */
    public Event createEvent(StatusBarNotificationObject notificationObject, NotifiedMsgItem notifiedItem) {
        EventBuilder builder = new EventBuilder(NotificationEvents.NOTIFIED_READ_NOTIFICATION);
        // EventBuilderへのパラメータ設定：通知ID（Observable機構用） 　形式(String)
        builder.appendOption(Events.NOTIFICATION_ID_KEY, notificationObject.getId());
        // callback用notifiedItemセット
        builder.appendOption(NotificationEvents.NOTIFIED_DATA_KEY, serializeToString(notifiedMsgItemFilter(notifiedItem)));
        // Create Event
        return builder.build();
    }

    /**
     * Keeps stored notifications posted strictly later than one minute before the given time,
     * including any posted after it. For a time of 100000 ms, items with a post time above 40000
     * are kept and one at exactly 40000 is dropped.
     */
    private List<StatusBarNotificationObject> getNotificationObjects(long notificationTime) {
        NotificationModel notificationModel = (NotificationModel) getModel(ModelType.NOTIFICATION);
        // The list is raw and each element is cast in the loop, so every element must be a
        // StatusBarNotificationObject or the loop throws ClassCastException.
        List list = notificationModel.getNotificationObjects(NotificationType.NOTIFICATION);

        List<StatusBarNotificationObject> objects = new ArrayList<StatusBarNotificationObject>();
        final long oneMinute = 60 * 1000;
        for (StatusBarNotificationObject item : (List<StatusBarNotificationObject>) list) {
            if (item.getPostTime() > notificationTime - oneMinute) {
                objects.add(item);
            }
        }
        return objects;
    }
}
