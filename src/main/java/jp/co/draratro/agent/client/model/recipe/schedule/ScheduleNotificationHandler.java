/*
 * Turns calendar reminder notifications into schedule alarm events. After the feature and privacy
 * switches, a notification is accepted only when its category is EVENT (checked on Lollipop and
 * later). It is also rejected if a schedule notification with the same title, ignoring
 * bidirectional control characters, was posted within nine minutes at a different time; such a
 * pair is treated as an advert. Accepted notifications become a NotifiedMsgItem with the cleaned
 * title, serialized into a NOTIFIED_MESSAGE_ALARM_TYPE event.
 */
package jp.co.draratro.agent.client.model.recipe.schedule;

import android.app.Notification;
import android.os.Build;

import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.api.event.EventBuilder;
import com.draratro.csx.sagent.recipe.common.api.event.Events;
import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleEvents;
import com.draratro.csx.sagent.util.communication.NotifiedMsgItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorManager;
import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.client.model.notification.NotificationType;
import jp.co.draratro.agent.client.model.notification.common.NotificationObject;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarEventHandler;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarEventList;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarNotificationObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * スケジュール通知のイベントハンドラ。<br/>
 * スケジュールの通知でカテゴリーがEVENTのもののみに反応する。<br/>
 * その他の通知については通知モデルのハンドラで処理する。<br/>
 */
public class ScheduleNotificationHandler extends StatusBarEventHandler {

    /**
     * Matches the left-to-right and right-to-left marks plus the embedding, override and
     * pop-formatting controls, which can surround a title without being visible.
     */
    private static final Pattern PATTERN_UNICODE_BIDI_CHARACTER = Pattern.compile("(\u200E|\u200F|\u202A|\u202B|\u202C|\u202D|\u202E)");

    /**
     * ロガー
     */
    private final Logger mLogger = LoggerFactory.getLogger(ScheduleNotificationHandler.class);

    public ScheduleNotificationHandler(DialogConductorManager dialogConductorManager) {
        super(dialogConductorManager);
    }

    @Override
    public void exec(StatusBarNotificationObject notificationObject) {
        // 利用停止設定されていた場合は処理を行わない
        if (!isEnableNotificationFuncstion()) {
            return;
        }
        // 非表示設定のアプリであった場合は処理を行わない
        if (isEnablePrivacyProtection()) {
            // Unlike the read-aloud handler, any enabled privacy protection stops every schedule
            // notification, with no package exemption.
            return;
        }

        // 条件に合う通知の場合のみイベント通知する
        if (isMatch(notificationObject)) {
            putEvent(createEvent(notificationObject));
        }
    }

    private boolean isMatch(StatusBarNotificationObject notificationObject) {
        String notificationPackageName = notificationObject.getPackageName();
        mLogger.debug(notificationPackageName);

        boolean isCategoryMatch;
        // Version.SDK_INT < VERSION_CODES.LOLLIPOP（API Level 21）未満の場合はカテゴリー判定を行わず常にtrueとする。
        if (Integer.valueOf(Build.VERSION.SDK_INT) >= Build.VERSION_CODES.LOLLIPOP) {
            String notificationCategory = notificationObject.getNotification().category;
            mLogger.debug(notificationCategory);
            isCategoryMatch = Notification.CATEGORY_EVENT.equals(notificationCategory);
        } else {
            isCategoryMatch = true;
        }

        // スケジュールカテゴリーで、同一スケジュールが9分以内に見つかれば広告通知判定
        boolean isAd = false;
        if (isCategoryMatch) {
            // 9 * 60 * 1000 = 540000 ms; the advert check runs only when the category matched.
            isAd = isSameTitleScheduleInTime(notificationObject, 9 * 60 * 1000);
        }

        // スケジュールカテゴリーで広告通知判定でないことが条件
        return isCategoryMatch && !isAd;
    }

    /**
     * 同一オブジェクトではない、同一タイトルのスケジュールが指定時間内に見つかれば(スケジュールの)広告通知判定とする
     */
    private boolean isSameTitleScheduleInTime(StatusBarNotificationObject notificationObject, int threshold) {
        // Titles are compared after removing bidi controls, and a null title on either side
        // compares as an empty string.
        NotificationModel model = (NotificationModel) getModel(ModelType.NOTIFICATION);
        String title = notificationObject.getTitle();
        String originTitle = (title == null) ? "" : trimUnicodeBiDiCharacter(title);

        // Only the NOTIFICATION list is scanned; entries of other classes and entries from
        // non-schedule packages are skipped.
        for (NotificationObject item : model.getNotificationObjects(NotificationType.NOTIFICATION)) {
            if (!(item instanceof StatusBarNotificationObject)) {
                continue;
            }
            StatusBarNotificationObject statusBaritem = (StatusBarNotificationObject) item;
            if (!isSchedule(statusBaritem)) {
                continue;
            }
            String itemTitle = statusBaritem.getTitle();
            String checkTitle = (itemTitle == null) ? "" : trimUnicodeBiDiCharacter(itemTitle);
            if (!originTitle.equals(checkTitle)) {
                continue;
            }
            // The window reaches only backwards in its lower bound: post time 1000000 with
            // threshold 540000 accepts items posted after 460000, including later ones. An item
            // with exactly the same post time never counts, so a stored copy of the notification
            // itself cannot mark it as an advert.
            if (statusBaritem.getPostTime() > notificationObject.getPostTime() - threshold &&
                    statusBaritem.getPostTime() != notificationObject.getPostTime()) {
                return true;
            }
        }
        return false;
    }

    private boolean isSchedule(StatusBarNotificationObject notificationObject) {
        // An item counts if it comes from any of the three schedule packages listed in
        // StatusBarEventList; the incoming notification's own package is never tested by this
        // method.
        return StatusBarEventList.SCHEDULE.getPackageName().equals(notificationObject.getPackageName())
                || StatusBarEventList.GOOGLE_SCHEDULE.getPackageName().equals(notificationObject.getPackageName())
                || StatusBarEventList.XPERIA_SCHEDULE.getPackageName().equals(notificationObject.getPackageName());
    }

    /**
     * Recipeへ渡すEventを生成（NOTIFIED_MESSAGE_ALARM_TYPEイベント）
     * スケジュール通知からRecAppへのイベント通知とログ出力をする
     *
     * @param notificationObject 通知オブジェクト
     * @return 生成したEvent（NOTIFIED_MESSAGE_ALARM_TYPEイベント）
     */
    private Event createEvent(StatusBarNotificationObject notificationObject) {
        // 通知が来たことをRecEngineに通知するので、NotifiedMessageItemを作成する
        NotifiedMsgItem notifiedMessageItem = createNotifiedMsgItem(notificationObject);
        // スケジュールのイベント種類を設定
        EventBuilder builder = new EventBuilder(ScheduleEvents.NOTIFIED_MESSAGE_ALARM_TYPE);
        // EventBuilderへのパラメータ設定：通知ID（Observable機構用） 　形式(String)
        builder.appendOption(Events.NOTIFICATION_ID_KEY, notificationObject.getId());
        // callback用notifiedMessageItemをセット
        builder.appendOption(ScheduleEvents.NOTIFIED_MESSAGE_ALARM_DATA_KEY, serializeToString(notifiedMessageItem));
        // Create Event
        return builder.build();
    }

    /**
     * Keeps a null title as null and strips bidi controls from any other title; the remaining
     * fields are copied unchanged.
     */
    @Override
    protected NotifiedMsgItem createNotifiedMsgItem(StatusBarNotificationObject notificationObject) {
        String title = notificationObject.getTitle();
        return new NotifiedMsgItem(notificationObject.getId(), notificationObject.getPostTime(), (title == null) ? null : trimUnicodeBiDiCharacter(title),
                notificationObject.getText(), notificationObject.getPackageName(), notificationObject.getPackageAppName(), false);
    }

    private String trimUnicodeBiDiCharacter(String str) {
        // Unicode双方向制御文字の除去
        Matcher m = PATTERN_UNICODE_BIDI_CHARACTER.matcher(str);
        StringBuffer sb = new StringBuffer();
        // appendReplacement with an empty replacement copies the text before each match and drops
        // the match itself; appendTail then adds the rest. A title made of a right-to-left mark
        // followed by "Team sync" becomes "Team sync".
        while (m.find()) {
            m.appendReplacement(sb, "");
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
