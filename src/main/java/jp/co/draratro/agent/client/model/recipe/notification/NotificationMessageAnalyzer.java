/*
 * Decides whether a status-bar notification should be read aloud, and if so turns it into a
 * NotifiedMsgItem. The notification's package name picks a MsgType, and that type selects one of
 * three converters. Twitter notifications need a title, a body, a ticker and actions. NewsSuite
 * notifications need a title and a body. All other notifications are dropped when a matching one
 * already exists in the supplied list. Each converter returns null to mean "do not read", and the
 * same package-name lookup also drives the privacy check.
 */
package jp.co.draratro.agent.client.model.recipe.notification;

import android.app.Notification;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.util.communication.NotifiedMsgItem;

import java.util.List;
import java.util.Objects;

import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarNotificationObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通知読み上げの通知パケージの種類を分析するクラス。
 */
public class NotificationMessageAnalyzer {

    /**
     * ロガー
     */
    private final Logger mLogger = LoggerFactory.getLogger(NotificationMessageAnalyzer.class);

    /**
     * Twitterメッセージの種別名。
     */
    private static final String TYPE_TWITTER = "TWITTER";

    /**
     * NewsSuiteメッセージの種別名。
     */
    private static final String TYPE_NEWSSUITE = "NEWSSUITE";

    /**
     * Maps each recognised source package to a type, with DEFAULT as the fallback for every
     * package not listed. A constant added here without its own case in toNotifiedMsgItem falls
     * into the switch's default branch and is converted the default way.
     */
    public enum MsgType {
        DEFAULT(""),
        TWITTER("com.twitter.android"),
        NEWS_SUITE("com.draratro.nfx.app.sfrc");

        private final String mPackageName; //パケージ名

        MsgType(String packageName) {
            mPackageName = packageName;
        }

        public String getPackageName() {
            return mPackageName;
        }
    }

    /**
     * Classifies the notification by package and delegates to toNotifiedMsgItem; null means the
     * notification is not to be read. The list is only consulted for DEFAULT-type packages, and
     * there it must be non-null because isSameMessage iterates it.
     */
    public NotifiedMsgItem getMessageObject(StatusBarNotificationObject notificationObject, List<StatusBarNotificationObject>
            notificationObjects) {
        Preconditions.checkNotNull(notificationObject);
        MsgType msgType = getMsgType(notificationObject.getPackageName());
        NotifiedMsgItem notifiedMessageItem = toNotifiedMsgItem(msgType, notificationObject, notificationObjects);
        if (notifiedMessageItem == null) {
            return null;
        }
        return notifiedMessageItem;
    }

    /**
     *　個人情報保護対象のパッケージかを判断する。
     * @param notificationObject 通知オブジェクト
     * @return 判断結果(true:保護対象のパッケージ、false:保護対象外のパッケージ)
     */
    public boolean isPrivacyProtectionTarget(StatusBarNotificationObject notificationObject) {
        Preconditions.checkNotNull(notificationObject);
        MsgType msgType = getMsgType(notificationObject.getPackageName());
        // Only NewsSuite notifications are exempt, so Twitter and every unlisted package count as
        // protection targets.
        return msgType != MsgType.NEWS_SUITE;
    }

    /**
     * Linear search over the enum comparing package names exactly. A null or unknown argument
     * matches nothing and yields DEFAULT, because equals is called on the enum's own package name.
     */
    public MsgType getMsgType(String eventId) {
        for (MsgType msgType : MsgType.values()) {
            if (msgType.getPackageName().equals(eventId)) {
                return msgType;
            }
        }
        return MsgType.DEFAULT;
    }

    private NotifiedMsgItem toNotifiedMsgItem(MsgType msgType, StatusBarNotificationObject notificationObject, List<StatusBarNotificationObject>
            notificationObjects) {
        Preconditions.checkNotNull(msgType);
        Preconditions.checkNotNull(notificationObject);

        NotifiedMsgItem notifiedMsgItem;
        // TWITTER and NEWS_SUITE ignore the recent-notification list; only the default path uses
        // it, for duplicate suppression.
        switch (msgType) {
            case TWITTER:
                notifiedMsgItem = convertTwitterMessage(notificationObject);
                break;
            case NEWS_SUITE:
                notifiedMsgItem = convertNewsSuiteMessage(notificationObject);
                break;
            default:
                notifiedMsgItem = convertDefaultMessage(notificationObject, notificationObjects);
                break;
        }
        return notifiedMsgItem;
    }

    private NotifiedMsgItem convertDefaultMessage(StatusBarNotificationObject notificationObject, List<StatusBarNotificationObject>
            notificationObjects) {
        Preconditions.checkNotNull(notificationObject);
        // Duplicates are dropped before anything is built. The default item carries the package
        // name itself as its type, unlike the two special converters, which use fixed type names.
        if (isSameMessage(notificationObject, notificationObjects)) {
            return null;
        }
        return new NotifiedMsgItem(notificationObject.getId(), notificationObject.getPostTime(), notificationObject.getTitle(), notificationObject
                .getText(), notificationObject.getPackageName(), notificationObject.getPackageAppName(), false);
    }

    private NotifiedMsgItem convertTwitterMessage(StatusBarNotificationObject notificationObject) {
        Preconditions.checkNotNull(notificationObject);
        Notification notification = notificationObject.getNotification();

        String title = notificationObject.getTitle();
        // Body text prefers the expanded textLines over android.text; see getText.
        String text = getText(notification);
        // tickerText is an optional CharSequence, so it stays null when absent rather than
        // becoming the string "null".
        String tickerText = null;
        if (notification.tickerText != null) {
            tickerText = String.valueOf(notification.tickerText);
        }

        // All three values must be non-empty, so a Twitter notification without a ticker is never
        // read.
        if (StringUtil.isEmpty(title) || StringUtil.isEmpty(text) || StringUtil.isEmpty(tickerText)) {
            mLogger.debug("Not read. Contents empty. id={}, {}, {}, {}",
                    notificationObject.getId(), title, text, tickerText);
            return null;
        }
        // A title identical to the ticker is treated as a system message rather than a post. For
        // example, title "X" with ticker "X" is skipped, while ticker "X: hello" passes.
        if (title.equals(tickerText)) {
            mLogger.debug("Not read. System message. id={}",
                    notificationObject.getId());
            return null;
        }

        // At least one action is required; notifications without actions are skipped.
        if (notification.actions == null || notification.actions.length == 0) {
            mLogger.debug("Not read. No action. id={}",
                    notificationObject.getId());
            return null;
        }

        // The type field is the fixed TWITTER name instead of the package name.
        return new NotifiedMsgItem(notificationObject.getId(), notificationObject.getPostTime(), title, text, TYPE_TWITTER,
                notificationObject.getPackageAppName(), false);
    }

    private NotifiedMsgItem convertNewsSuiteMessage(StatusBarNotificationObject notificationObject) {
        Preconditions.checkNotNull(notificationObject);
        Notification notification = notificationObject.getNotification();

        String title = notificationObject.getTitle();
        String text = getText(notification);

        // Unlike Twitter, no ticker or action check is made, so any NewsSuite notification with a
        // title and a body is read.
        if (StringUtil.isEmpty(title) || StringUtil.isEmpty(text)) {
            mLogger.debug("Not read. Contents empty. id={}, {}, {}",
                    notificationObject.getId(), title, text);
            return null;
        }

        return new NotifiedMsgItem(notificationObject.getId(), notificationObject.getPostTime(), title, text, TYPE_NEWSSUITE,
                notificationObject.getPackageAppName(), false);
    }

    /**
     * Joins the non-empty entries of android.textLines, each followed by the platform line
     * separator, so the result keeps a trailing separator. For lines "a", "", "b" it gives "a",
     * separator, "b", separator. When the array is missing or every line is empty, the single
     * android.text value is returned instead, and that value may itself be null.
     */
    private String getText(Notification notification) {
        String separator = System.getProperty("line.separator");
        String text = notification.extras.getString("android.text");
        String extraText = null;
        CharSequence[] texts = notification.extras.getCharSequenceArray("android.textLines");
        StringBuilder sb;
        if (texts != null) {
            sb = new StringBuilder();
            for (CharSequence tmpText : texts) {
                String buf = String.valueOf(tmpText); // 必ず非null値が返るので、str==nullの判定は行わない
                if (StringUtil.isNotEmpty(buf)) {
                    sb.append(buf);
                    sb.append(separator);
                }
            }
            extraText = sb.toString();
        }

        if (StringUtil.isEmpty(extraText)) {
            return text;
        }
        return extraText;
    }

    /**
     * Scans the recent notifications for ones from the same package with equal title and text,
     * where two nulls compare equal. A match posted at a different time makes this a repeat. A
     * match posted at the same time is tolerated once, so a single same-time entry (such as the
     * notification itself, if listed) does not suppress it, but a second one does. Example: post
     * time 1000 with one match at 1000 gives false; matches at 1000 and 1000 give true; one match
     * at 900 gives true at once.
     */
    private boolean isSameMessage(StatusBarNotificationObject notificationObject, List<StatusBarNotificationObject> notificationObjects) {
        // 同一投稿時間の同一メッセージが既に見つかったか
        boolean isFound = false;
        for (StatusBarNotificationObject item : notificationObjects) {
            if (!item.getPackageName().equals(notificationObject.getPackageName())) {
                continue;
            }
            if (!Objects.equals(item.getTitle(), notificationObject.getTitle()) ||
                    !Objects.equals(item.getText(), notificationObject.getText())) {
                continue;
            }
            if (item.getPostTime() != notificationObject.getPostTime()) {
                mLogger.debug("Not read. Same message. id={}, id={}",
                        notificationObject.getId(), item.getId());
                return true;
            }
            if (isFound) {
                mLogger.debug("Not read. Many same messages. id={}, id={}",
                        notificationObject.getId(), item.getId());
                return true;
            }
            isFound = true;
        }
        return false;
    }
}
