/*
 * Filters posted status bar notifications from a fixed set of messaging and mail packages and
 * turns the ones that carry a single readable message into NotifiedMsgItem objects. The package
 * name selects a MsgType, and toNotifiedMsgItem dispatches on it to one convert method per app.
 * Each convert method reads a title and a body, then drops the notification for any of these
 * reasons: empty contents, a duplicate among the caller's current notifications, a post time too
 * far after the notification's when, a sort key or missing ticker that marks it as one of several
 * messages, or, for some types, no free-form reply input. The text helpers choose the body from
 * the notification extras, either the joined lines, the last line or the big text. The only
 * instance state is the logger, so the public methods can be called in any order.
 */
package jp.co.draratro.agent.client.model.recipe.communication;

import android.app.Notification;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.util.communication.NotifiedMsgItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarNotificationObject;
import jp.co.draratro.agent.client.utils.EnvironmentUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Results depend only on the arguments and the running platform version, because no per-call state
 * is kept between calls.
 */
public class CommunicationMessageAnalyzer {
    /**
     * Per-instance logger used only for debug lines that name the reason each notification was
     * rejected or matched a reply action.
     */
    private final Logger mLogger = LoggerFactory.getLogger(CommunicationMessageAnalyzer.class);

    /**
     * Only the length of this constant is used. Tickers longer than three characters lose their
     * last three before being compared as a prefix of the body.
     */
    private static final String MSG_ELLIPSIS = "...";
    /**
     * Largest allowed gap in milliseconds between the post time and Notification.when for the
     * shared SMS converter on Android N or later. A gap of 30001 ms rejects the notification.
     */
    private static final long SMS_OLD_MESSAGE_LIMIT_TIME = 30000L;   // 30 sec
    /**
     * Largest allowed gap between the post time and when for WHATSAPP on Lollipop or later. For
     * example, when 1000 and post time 181001 give 180001, which is over the limit, so the
     * notification is rejected.
     */
    private static final long WHATSAPP_OLD_MESSAGE_LIMIT_TIME = 180000L;   // 3 min
    /**
     * Age limit for mail. GMAIL always applies it, while EMAIL and XPERIA_EMAIL apply it only on
     * Android O or later.
     */
    private static final long MAIL_OLD_MESSAGE_LIMIT_TIME = 600000L;   // 10 min

    /**
     * This method extract messages from given notification list which is interest to user.
     *
     * @param statusBarNotificationObjects List of status bar notification information.
     * @return All of {@code NotifiedMsgItem} objects which contain some information for communication message notification.
     * @throws NullPointerException If passed argument is null.
     */
    public List<NotifiedMsgItem> getMessageObjects(List<StatusBarNotificationObject> statusBarNotificationObjects) {
        // A null list throws NullPointerException before any element is read. A null element would
        // throw later, inside getMessageObject.
        Preconditions.checkNotNull(statusBarNotificationObjects);

        List<NotifiedMsgItem> notifiedMsgItems = new ArrayList<>();
        for (StatusBarNotificationObject statusBarNotificationObject : statusBarNotificationObjects) {
            // An empty list is passed for the duplicate check, so the isSameMessage variants never
            // match. Two identical notifications in one batch therefore both produce items.
            NotifiedMsgItem notifiedMsgItem = getMessageObject(statusBarNotificationObject, Collections.<StatusBarNotificationObject>emptyList());
            // Unsupported packages and rejected notifications both come back as null and are
            // skipped. The result holds only accepted items in input order and may be empty.
            if (notifiedMsgItem == null) {
                continue;
            }
            notifiedMsgItems.add(notifiedMsgItem);
        }

        return notifiedMsgItems;
    }

    /**
     * This method extract message from given notification which is interest to user.
     *
     * @param statusBarNotificationObject Status bar notification information.
     * @param currentStatusBarNotifications List of current posted notifications for duplicate check.
     * @return The extracted message, or null if the notification can not be read.
     * @throws NullPointerException If the notification is null.
     */
    public NotifiedMsgItem getMessageObject(StatusBarNotificationObject statusBarNotificationObject,
                                            List<StatusBarNotificationObject> currentStatusBarNotifications) {
        Preconditions.checkNotNull(statusBarNotificationObject);
        // An unknown package gives null before any notification extras are read.
        MsgType msgType = getMsgType(statusBarNotificationObject.getPackageName());
        if (msgType == null) {
            return null;
        }
        NotifiedMsgItem notifiedMsgItem = toNotifiedMsgItem(msgType, statusBarNotificationObject, currentStatusBarNotifications);
        if (notifiedMsgItem == null) {
            return null;
        }

        return notifiedMsgItem;
    }

    /**
     * True only when the package maps to LINE and either the body equals the ticker or the body
     * starts with the ticker minus its last three characters. Unlike convertLineMessage, it tests
     * neither the title nor the reply input.
     */
    public boolean isReadBodyOnlyMessage(StatusBarNotificationObject statusBarNotificationObject) {
        Preconditions.checkNotNull(statusBarNotificationObject);
        return getMsgType(statusBarNotificationObject.getPackageName()) == MsgType.LINE &&
                isReadBodyOnlyLineMessage(statusBarNotificationObject);
    }

    /**
     * Linear scan of the constants in declaration order. A null or unknown package name matches no
     * constant, because equals is called on the constant's name, so the method returns null.
     */
    private MsgType getMsgType(String packageName) {
        for (MsgType msgType : MsgType.values()) {
            if (msgType.getPackgeName().equals(packageName)) {
                return msgType;
            }
        }
        return null;
    }

    private NotifiedMsgItem toNotifiedMsgItem(MsgType msgType, StatusBarNotificationObject statusBarNotificationObject,
                                              List<StatusBarNotificationObject> currentStatusBarNotifications) {
        Preconditions.checkNotNull(msgType);
        Preconditions.checkNotNull(statusBarNotificationObject);

        NotifiedMsgItem msgItem;
        switch (msgType) {
            // DEFAULT_SMS and DEFAULT_SMS_M both go to convertDefaultShortMessage, which applies
            // exactly the XPERIA_SMS rules.
            case DEFAULT_SMS:
                msgItem = convertDefaultShortMessage(statusBarNotificationObject, currentStatusBarNotifications);
                break;
            case DEFAULT_SMS_M:
                msgItem = convertDefaultShortMessage(statusBarNotificationObject, currentStatusBarNotifications);
                break;
            case GOOGLE_SMS:
                msgItem = convertGoogleShortMessage(statusBarNotificationObject, currentStatusBarNotifications);
                break;
            case XPERIA_SMS:
                msgItem = convertXperiaShortMessage(statusBarNotificationObject, currentStatusBarNotifications);
                break;
            case HANGOUTS:
                msgItem = convertHangoutsMessage(statusBarNotificationObject, currentStatusBarNotifications);
                break;
            case LINE:
                msgItem = convertLineMessage(statusBarNotificationObject, currentStatusBarNotifications);
                break;
            case WHATSAPP:
                msgItem = convertWhatsAppMessage(statusBarNotificationObject, currentStatusBarNotifications);
                break;
            case FACEBOOK_MESSENGER:
                msgItem = convertFacebookMessage(statusBarNotificationObject, currentStatusBarNotifications);
                break;
            case GMAIL:
                msgItem = convertGmailMessage(statusBarNotificationObject, currentStatusBarNotifications);
                break;
            case EMAIL:
                msgItem = convertEmailMessage(statusBarNotificationObject, currentStatusBarNotifications);
                break;
            case XPERIA_EMAIL:
                msgItem = convertXperiaEmailMessage(statusBarNotificationObject, currentStatusBarNotifications);
                break;
            default:
                // Not reached.
                msgItem = null;
                break;
        }

        return msgItem;
    }

    /**
     * Requires a non-empty title, body and ticker, no duplicate and a free-form reply input. It
     * then uses the ticker to decide whether the body has to contain the sender's title.
     */
    private NotifiedMsgItem convertLineMessage(StatusBarNotificationObject statusBarNotificationObject, List<StatusBarNotificationObject> currentStatusBarNotifications) {
        Preconditions.checkNotNull(statusBarNotificationObject);
        Notification notification = statusBarNotificationObject.getNotification();

        String title = statusBarNotificationObject.getTitle();
        String contentText = statusBarNotificationObject.getText();
        // A null ticker stays null rather than becoming text, so the emptiness test below rejects
        // it.
        String tickerText = (notification.tickerText != null) ? String.valueOf(notification.tickerText) : null;

        if (StringUtil.isEmpty(title) || StringUtil.isEmpty(contentText) || StringUtil.isEmpty(tickerText)) {
            // It can not read.
            mLogger.debug("Not read. Contents empty. id={}", statusBarNotificationObject.getId());
            return null;
        }

        // Check postTime, title and contentText.
        if (isSameMessage(statusBarNotificationObject, currentStatusBarNotifications)) {
            return null;
        }

        // Check receiver can reply or not.
        boolean isReplyAction = hasReplyAction(notification);
        if (!isReplyAction) {
            mLogger.debug("Not read. Can not reply. id={}", statusBarNotificationObject.getId());
            return null;
        }

        // Ticker equal to the body: the body must contain the title as a substring. For example,
        // title "Ann" with body "Ann: hi" passes, but body "hi" is rejected.
        if (contentText.equals(tickerText)) {
            // In background.
            // Multiple messages. -> It can read.
            // Single message. -> Check message contains the sender name or not.
            if (!contentText.contains(title)) {
                mLogger.debug("Not read. No sender name. id={}", statusBarNotificationObject.getId());
                return null;
            }

        } else {
            // In foreground.
            // Multiple messages. -> Last message do not contain the sender name. (Check forward match)
            // Single message. -> All messages do not contain the sender name. (Check forward match)
            if (tickerText.length() > MSG_ELLIPSIS.length()) {
                // With ticker "See you to..." the stripped ticker is "See you to". A body "See you
                // tomorrow" starts with it, so it must also contain the title. A body that does
                // not start with the stripped ticker, or a ticker of three characters or fewer, is
                // accepted without the title test.
                String tickerBody = tickerText.substring(0, tickerText.length() - MSG_ELLIPSIS.length());
                if (contentText.startsWith(tickerBody)) {
                    if (!contentText.contains(title)) {
                        mLogger.debug("Not read. No sender name. Forward match. id={}", statusBarNotificationObject.getId());
                        return null;
                    }
                }
            }
        }

        // The reply flag is always true here, because a false value returned earlier.
        return new NotifiedMsgItem(statusBarNotificationObject.getId(), statusBarNotificationObject.getPostTime(), title, contentText,
                statusBarNotificationObject.getPackageName(), statusBarNotificationObject.getPackageAppName(), isReplyAction);
    }

    /**
     * Applies the same two ticker comparisons as convertLineMessage's branches. Either the exact
     * match or the prefix match after dropping the last three ticker characters gives true.
     */
    private boolean isReadBodyOnlyLineMessage(StatusBarNotificationObject statusBarNotificationObject) {
        String body = statusBarNotificationObject.getText();
        String ticker = String.valueOf(statusBarNotificationObject.getNotification().tickerText);
        if (body.equals(ticker)) {
            return true;
        }

        if (ticker.length() > MSG_ELLIPSIS.length()) {
            String trimmedTicker = ticker.substring(0, ticker.length() - MSG_ELLIPSIS.length());
            if (body.startsWith(trimmedTicker)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The body is the last non-empty text line, and duplicates are judged on all joined text
     * lines. A free-form reply input is required, and no ticker, sort key or age test is made.
     */
    private NotifiedMsgItem convertFacebookMessage(StatusBarNotificationObject statusBarNotificationObject, List<StatusBarNotificationObject> currentStatusBarNotifications) {
        Preconditions.checkNotNull(statusBarNotificationObject);
        Notification notification = statusBarNotificationObject.getNotification();

        String title = statusBarNotificationObject.getTitle();
        // The last line is taken, not the whole stack of lines, so the item carries only the
        // newest message of a grouped notification.
        String contentText = getTextOfLastLine(notification);

        if (StringUtil.isEmpty(title) || StringUtil.isEmpty(contentText)) {
            // It can not read.
            mLogger.debug("Not read. Contents empty. id={}, {}, {}", statusBarNotificationObject.getId(), title, contentText);
            return null;
        }

        // Check postTime, title and contentText.
        if (isSameMessageMultiText(statusBarNotificationObject, currentStatusBarNotifications)) {
            return null;
        }

        // Check receiver can reply or not.
        boolean isReplyAction = hasReplyAction(notification);
        if (!isReplyAction) {
            mLogger.debug("Not read. Can not reply. id={}", statusBarNotificationObject.getId());
            return null;
        }

        return new NotifiedMsgItem(statusBarNotificationObject.getId(), statusBarNotificationObject.getPostTime(), title, contentText,
                statusBarNotificationObject.getPackageName(), statusBarNotificationObject.getPackageAppName(), isReplyAction);
    }

    /**
     * Uses the last text line as the body and the joined lines for duplicate detection. It then
     * applies version-specific tests instead of requiring a reply input.
     */
    private NotifiedMsgItem convertWhatsAppMessage(StatusBarNotificationObject statusBarNotificationObject, List<StatusBarNotificationObject> currentStatusBarNotifications) {
        Preconditions.checkNotNull(statusBarNotificationObject);
        Notification notification = statusBarNotificationObject.getNotification();

        String title = statusBarNotificationObject.getTitle();
        String contentText = getTextOfLastLine(notification);

        if (StringUtil.isEmpty(title) || StringUtil.isEmpty(contentText)) {
            // It can not read.
            mLogger.debug("Not read. Contents empty. id={}, {}, {}", statusBarNotificationObject.getId(), title, contentText);
            return null;
        }

        // Check postTime, title and contentText.
        if (isSameMessageMultiText(statusBarNotificationObject, currentStatusBarNotifications)) {
            return null;
        }

        // Check receiver can reply or not.
        boolean isReplyAction = hasReplyAction(notification);

        // On Lollipop or later, only a sort key of exactly "1" passes. A null key or any other key
        // is logged as multiple messages. After that, the age limit of 180000 ms between when and
        // the post time applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (notification.getSortKey() == null || !Objects.equals("1", notification.getSortKey())) {
                mLogger.debug("Not read. Multiple Messages. id={}", statusBarNotificationObject.getId());
                return null;
            }
            if (statusBarNotificationObject.getPostTime() - notification.when > WHATSAPP_OLD_MESSAGE_LIMIT_TIME) {
                mLogger.debug("Not read. Old message. id={}, {}", statusBarNotificationObject.getId(),
                        (statusBarNotificationObject.getPostTime() - notification.when));
                return null;
            }
        } else {
            // Before Lollipop, any set flag bit rejects the notification as a system message, and
            // so does a notification with no actions at all.
            if (notification.flags != 0) {
                mLogger.debug("Not read. System message. id={}", statusBarNotificationObject.getId());
                return null;
            } else if (!hasAction(notification)) {
                mLogger.debug("Not read. Unknown sender message. id={}", statusBarNotificationObject.getId());
                return null;
            }
        }

        // The reply flag is only reported here: a WHATSAPP notification without a free-form input
        // is still accepted.
        return new NotifiedMsgItem(statusBarNotificationObject.getId(), statusBarNotificationObject.getPostTime(), title, contentText,
                statusBarNotificationObject.getPackageName(), statusBarNotificationObject.getPackageAppName(), isReplyAction);
    }

    /**
     * No rules of its own; the default SMS packages are judged exactly like XPERIA_SMS.
     */
    private NotifiedMsgItem convertDefaultShortMessage(StatusBarNotificationObject statusBarNotificationObject, List<StatusBarNotificationObject> currentStatusBarNotifications) {
        return convertXperiaShortMessage(statusBarNotificationObject, currentStatusBarNotifications);
    }

    /**
     * Requires a non-empty title, body and ticker, and no duplicate. The reply flag is computed
     * and stored but never causes a rejection.
     */
    private NotifiedMsgItem convertHangoutsMessage(StatusBarNotificationObject statusBarNotificationObject, List<StatusBarNotificationObject> currentStatusBarNotifications) {
        Preconditions.checkNotNull(statusBarNotificationObject);
        Notification notification = statusBarNotificationObject.getNotification();

        String title = statusBarNotificationObject.getTitle();
        String contentText = statusBarNotificationObject.getText();
        String tickerText = (notification.tickerText != null) ? String.valueOf(notification.tickerText) : null;

        if (StringUtil.isEmpty(title) || StringUtil.isEmpty(contentText) || StringUtil.isEmpty(tickerText)) {
            // It can not read.
            mLogger.debug("Not read. Contents empty. id={}", statusBarNotificationObject.getId());
            return null;
        }

        // Check postTime, title and contentText.
        if (isSameMessage(statusBarNotificationObject, currentStatusBarNotifications)) {
            return null;
        }

        // Check receiver can reply or not.
        boolean isReplyAction = hasReplyAction(notification);

        // Only on Lollipop or later must the ticker begin with the title. Earlier versions accept
        // any non-empty ticker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Multiple messages. -> Ticker starts with the sender name.
            // Single message. -> Ticker starts with the sender name.
            if (!tickerText.startsWith(title)) {
                mLogger.debug("Not read. No sender name. id={}", statusBarNotificationObject.getId());
                return null;
            }
        }

        return new NotifiedMsgItem(statusBarNotificationObject.getId(), statusBarNotificationObject.getPostTime(), title, contentText,
                statusBarNotificationObject.getPackageName(), statusBarNotificationObject.getPackageAppName(), isReplyAction);
    }

    /**
     * Requires a non-empty title, body and ticker, no duplicate and a free-form reply input. On
     * Lollipop or later the sort key is checked as well.
     */
    private NotifiedMsgItem convertGoogleShortMessage(StatusBarNotificationObject statusBarNotificationObject, List<StatusBarNotificationObject> currentStatusBarNotifications) {
        Preconditions.checkNotNull(statusBarNotificationObject);
        Notification notification = statusBarNotificationObject.getNotification();

        String title = statusBarNotificationObject.getTitle();
        String contentText = statusBarNotificationObject.getText();
        String tickerText = (notification.tickerText != null) ? String.valueOf(notification.tickerText) : null;

        if (StringUtil.isEmpty(title) || StringUtil.isEmpty(contentText) || StringUtil.isEmpty(tickerText)) {
            // It can not read.
            mLogger.debug("Not read. Contents empty. id={}", statusBarNotificationObject.getId());
            return null;
        }

        // Check postTime, title and contentText.
        if (isSameMessage(statusBarNotificationObject, currentStatusBarNotifications)) {
            return null;
        }

        // Check receiver can reply or not.
        boolean isReplyAction = hasReplyAction(notification);
        if (!isReplyAction) {
            mLogger.debug("Not read. Can not reply. id={}", statusBarNotificationObject.getId());
            return null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A null sort key passes, and otherwise only "00" passes. A key of "01" is rejected as
            // one of several messages.
            if (notification.getSortKey() != null && !Objects.equals("00", notification.getSortKey())) {
                mLogger.debug("Not read. Multiple Messages. id={}", statusBarNotificationObject.getId());
                return null;
            }
        }

        return new NotifiedMsgItem(statusBarNotificationObject.getId(), statusBarNotificationObject.getPostTime(), title, contentText,
                statusBarNotificationObject.getPackageName(), statusBarNotificationObject.getPackageAppName(), isReplyAction);
    }

    /**
     * Shared by three SMS types. Only title and body must be non-empty up front, and the ticker
     * and reply tests depend on the platform version.
     */
    private NotifiedMsgItem convertXperiaShortMessage(StatusBarNotificationObject statusBarNotificationObject, List<StatusBarNotificationObject> currentStatusBarNotifications) {
        Preconditions.checkNotNull(statusBarNotificationObject);
        Notification notification = statusBarNotificationObject.getNotification();

        String title = statusBarNotificationObject.getTitle();
        String contentText = statusBarNotificationObject.getText();
        String tickerText = (notification.tickerText != null) ? String.valueOf(notification.tickerText) : null;

        // A missing ticker is not rejected here, unlike the Google SMS and Hangouts converters.
        // Only the N-or-later and pre-Lollipop branches require it.
        if (StringUtil.isEmpty(title) || StringUtil.isEmpty(contentText)) {
            // It can not read.
            mLogger.debug("Not read. Contents empty. id={}", statusBarNotificationObject.getId());
            return null;
        }

        // Check postTime, title and contentText.
        if (isSameMessage(statusBarNotificationObject, currentStatusBarNotifications)) {
            return null;
        }

        // Check receiver can reply or not.
        boolean isReplyAction = hasReplyAction(notification);
        // On N or later, the notification needs at least one action of any kind and a non-empty
        // ticker, and its post time may be at most 30000 ms after when. With when 10000 and post
        // time 50000, the gap is 40000 and it is rejected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!hasAction(notification)) {
                mLogger.debug("Not read. System message. id={}", statusBarNotificationObject.getId());
                return null;
            }
            if (StringUtil.isEmpty(tickerText)) {
                mLogger.debug("Not read. Multiple Messages. id={}", statusBarNotificationObject.getId());
                return null;
            }
            if (statusBarNotificationObject.getPostTime() - notification.when > SMS_OLD_MESSAGE_LIMIT_TIME) {
                mLogger.debug("Not read. Old message. id={}, {}", statusBarNotificationObject.getId(),
                        (statusBarNotificationObject.getPostTime() - notification.when));
                return null;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop up to but not including N, the only extra test is a free-form reply
            // input.
            if (!isReplyAction) {
                mLogger.debug("Not read. Can not reply. id={}", statusBarNotificationObject.getId());
                return null;
            }
        } else {
            // Before Lollipop, the ticker must be non-empty and start with the title. With title
            // "Bob", ticker "Bob: ok" passes and ticker "New message" is rejected.
            if (StringUtil.isEmpty(tickerText)) {
                mLogger.debug("Not read. System message. id={}", statusBarNotificationObject.getId());
                return null;
            }
            // Ticker starts with the sender name.
            if (!tickerText.startsWith(title)) {
                mLogger.debug("Not read. No sender name. id={}", statusBarNotificationObject.getId());
                return null;
            }
        }

        return new NotifiedMsgItem(statusBarNotificationObject.getId(), statusBarNotificationObject.getPostTime(), title, contentText,
                statusBarNotificationObject.getPackageName(), statusBarNotificationObject.getPackageAppName(), isReplyAction);
    }

    /**
     * The body comes from the big text. The age limit of 600000 ms is checked first, then
     * duplicates are checked by big text, on every platform version. The reply flag is fixed at
     * false.
     */
    private NotifiedMsgItem convertGmailMessage(StatusBarNotificationObject statusBarNotificationObject, List<StatusBarNotificationObject> currentStatusBarNotifications) {
        Preconditions.checkNotNull(statusBarNotificationObject);
        Notification notification = statusBarNotificationObject.getNotification();

        String title = statusBarNotificationObject.getTitle();
        String contentText = getBigText(notification);

        if (StringUtil.isEmpty(title) || StringUtil.isEmpty(contentText)) {
            // It can not read.
            mLogger.debug("Not read. Contents empty. id={}, {}, {}", statusBarNotificationObject.getId(), title, contentText);
            return null;
        }

        // Check postTime, title and contentText.
        if (statusBarNotificationObject.getPostTime() - notification.when > MAIL_OLD_MESSAGE_LIMIT_TIME) {
            mLogger.debug("Not read. Old message. id={}, {}", statusBarNotificationObject.getId(),
                    (statusBarNotificationObject.getPostTime() - notification.when));
            return null;
        }
        if (isSameMessageBigText(statusBarNotificationObject, currentStatusBarNotifications)) {
            return null;
        }

        // Check receiver can reply or not. (Mail does not have reply action...)
        boolean isReplyAction = false;

        // Mail items are always built with a reply flag of false, whatever actions the
        // notification has.
        return new NotifiedMsgItem(statusBarNotificationObject.getId(), statusBarNotificationObject.getPostTime(), title, contentText,
                statusBarNotificationObject.getPackageName(), statusBarNotificationObject.getPackageAppName(), isReplyAction);
    }

    /**
     * On O or later, applies the mail age limit and a big-text duplicate check. From Lollipop to
     * before O it checks only the sort key. Before Lollipop, only the title and body emptiness
     * test applies.
     */
    private NotifiedMsgItem convertEmailMessage(StatusBarNotificationObject statusBarNotificationObject, List<StatusBarNotificationObject> currentStatusBarNotifications) {
        Preconditions.checkNotNull(statusBarNotificationObject);
        Notification notification = statusBarNotificationObject.getNotification();

        String title = statusBarNotificationObject.getTitle();
        String contentText = getBigText(notification);

        if (StringUtil.isEmpty(title) || StringUtil.isEmpty(contentText)) {
            // It can not read.
            mLogger.debug("Not read. Contents empty. id={}, {}, {}", statusBarNotificationObject.getId(), title, contentText);
            return null;
        }

        // Check postTime, title and contentText.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A post time more than 600000 ms after when is rejected before the duplicate scan
            // runs.
            if (statusBarNotificationObject.getPostTime() - notification.when > MAIL_OLD_MESSAGE_LIMIT_TIME) {
                mLogger.debug("Not read. Old message. id={}, {}", statusBarNotificationObject.getId(),
                        (statusBarNotificationObject.getPostTime() - notification.when));
                return null;
            }
            if (isSameMessageBigText(statusBarNotificationObject, currentStatusBarNotifications)) {
                return null;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A null sort key passes, and so do "a" and "0". Any other key, for example "1", is
            // rejected as one of several messages.
            if (notification.getSortKey() != null) {
                if (Objects.equals("a", notification.getSortKey()) || Objects.equals("0", notification.getSortKey())) {
                    // It can read. (Recent message or first(title and contexts) of a pair)
                } else {
                    mLogger.debug("Not read. Multiple Messages. id={}", statusBarNotificationObject.getId());
                    return null;
                }
            }
        }

        // Check receiver can reply or not. (Mail does not have reply action...)
        boolean isReplyAction = false;

        return new NotifiedMsgItem(statusBarNotificationObject.getId(), statusBarNotificationObject.getPostTime(), title, contentText,
                statusBarNotificationObject.getPackageName(), statusBarNotificationObject.getPackageAppName(), isReplyAction);
    }

    /**
     * Applies rules identical to convertEmailMessage: the age limit and big-text duplicate check
     * on O or later, the sort keys "a", "0" or null from Lollipop to before O, and a reply flag
     * that is always false.
     */
    private NotifiedMsgItem convertXperiaEmailMessage(StatusBarNotificationObject statusBarNotificationObject, List<StatusBarNotificationObject> currentStatusBarNotifications) {
        Preconditions.checkNotNull(statusBarNotificationObject);
        Notification notification = statusBarNotificationObject.getNotification();

        String title = statusBarNotificationObject.getTitle();
        String contentText = getBigText(notification);

        if (StringUtil.isEmpty(title) || StringUtil.isEmpty(contentText)) {
            // It can not read.
            mLogger.debug("Not read. Contents empty. id={}, {}, {}", statusBarNotificationObject.getId(), title, contentText);
            return null;
        }

        // Check postTime, title and contentText.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (statusBarNotificationObject.getPostTime() - notification.when > MAIL_OLD_MESSAGE_LIMIT_TIME) {
                mLogger.debug("Not read. Old message. id={}, {}", statusBarNotificationObject.getId(),
                        (statusBarNotificationObject.getPostTime() - notification.when));
                return null;
            }
            if (isSameMessageBigText(statusBarNotificationObject, currentStatusBarNotifications)) {
                return null;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (notification.getSortKey() != null) {
                if (Objects.equals("a", notification.getSortKey()) || Objects.equals("0", notification.getSortKey())) {
                    // It can read. (Recent message or first(title and contexts) of a pair)
                } else {
                    mLogger.debug("Not read. Multiple Messages. id={}", statusBarNotificationObject.getId());
                    return null;
                }
            }
        }

        // Check receiver can reply or not. (Mail does not have reply action...)
        boolean isReplyAction = false;

        return new NotifiedMsgItem(statusBarNotificationObject.getId(), statusBarNotificationObject.getPostTime(), title, contentText,
                statusBarNotificationObject.getPackageName(), statusBarNotificationObject.getPackageAppName(), isReplyAction);
    }

    /**
     * True when the actions array exists and has at least one entry, whether or not any entry
     * accepts input.
     */
    private boolean hasAction(Notification notification) {
        return (notification.actions != null && notification.actions.length > 0);
    }

    // If true then reply action is surely available, but if false, then reply action may be available.
    private boolean hasReplyAction(Notification notification) {
        // android.support.v4.app.RemoteInput(AndroidWear) or
        // android.app.RemoteInput(AndroidStandard)
        List<NotificationCompat.Action> actions = new NotificationCompat.WearableExtender(notification).getActions();
        // Actions from the wearable extender are checked first. The first remote input that allows
        // free-form text ends the search with true.
        for (NotificationCompat.Action action : actions) {
            RemoteInput[] remoteInputs = action.getRemoteInputs();
            if (remoteInputs == null) {
                continue;
            }
            for (RemoteInput remoteInput : remoteInputs) {
                if (remoteInput.getAllowFreeFormInput()) {
                    mLogger.debug("ReplyAction (true) : Wearable Action + android.support.v4.app.RemoteInput");
                    return true;
                }
            }
        }

        // Platform actions are read only when EnvironmentUtil reports Lollipop or later. Before
        // that, only the wearable actions above can give true.
        if (EnvironmentUtil.isAfterLollipop()&& notification.actions != null) {
            // android.app.RemoteInput (Android 5.x or later)
            for (Notification.Action action : notification.actions) {
                android.app.RemoteInput[] remoteInputs = action.getRemoteInputs();
                if (remoteInputs == null) {
                    continue;
                }
                for (android.app.RemoteInput remoteInput : remoteInputs) {
                    if (remoteInput.getAllowFreeFormInput()) {
                        mLogger.debug("ReplyAction (true) : Notification Action + android.app.RemoteInput");
                        return true;
                    }
                }
            }
        }

        // Reached when no remote input in either source allows free-form text, including when
        // there are no actions at all.
        return false;
    }

    /**
     * A listed notification counts as the same message when it has the same package, a different
     * post time, and an equal title and text. Objects.equals makes two null titles or texts match.
     * The checked notification itself, if listed, shares its post time and is skipped.
     */
    private boolean isSameMessage(StatusBarNotificationObject checkInfo, List<StatusBarNotificationObject> currentStatusBarNotifications) {
        for (StatusBarNotificationObject temp : currentStatusBarNotifications) {
            if (!temp.getPackageName().equals(checkInfo.getPackageName())) {
                continue;
            }
            if (temp.getPostTime() == checkInfo.getPostTime()) {
                continue;
            }
            if (!Objects.equals(temp.getTitle(), checkInfo.getTitle())) {
                continue;
            }
            if (!Objects.equals(temp.getText(), checkInfo.getText())) {
                continue;
            }
            mLogger.debug("Not read. Same message. id={}, id={}", checkInfo.getId(), temp.getId());
            return true;
        }
        return false;
    }

    /**
     * Same matching rules as isSameMessage, but the texts compared are the joined text lines from
     * getText, so two stacks with the same lines in the same order match.
     */
    private boolean isSameMessageMultiText(StatusBarNotificationObject checkInfo, List<StatusBarNotificationObject> currentStatusBarNotifications) {
        for (StatusBarNotificationObject temp : currentStatusBarNotifications) {
            if (!temp.getPackageName().equals(checkInfo.getPackageName())) {
                continue;
            }
            if (temp.getPostTime() == checkInfo.getPostTime()) {
                continue;
            }
            if (!Objects.equals(temp.getTitle(), checkInfo.getTitle())) {
                continue;
            }
            if (!Objects.equals(getText(temp.getNotification()), getText(checkInfo.getNotification()))) {
                continue;
            }
            mLogger.debug("Not read. Same message. id={}, id={}", checkInfo.getId(), temp.getId());
            return true;
        }
        return false;
    }

    /**
     * Same matching rules as isSameMessage, but the bodies compared come from getBigText, which is
     * the body the mail converters read.
     */
    private boolean isSameMessageBigText(StatusBarNotificationObject checkInfo, List<StatusBarNotificationObject> currentStatusBarNotifications) {
        for (StatusBarNotificationObject temp : currentStatusBarNotifications) {
            if (!temp.getPackageName().equals(checkInfo.getPackageName())) {
                continue;
            }
            if (temp.getPostTime() == checkInfo.getPostTime()) {
                continue;
            }
            if (!Objects.equals(temp.getTitle(), checkInfo.getTitle())) {
                continue;
            }
            if (!Objects.equals(getBigText(temp.getNotification()), getBigText(checkInfo.getNotification()))) {
                continue;
            }
            mLogger.debug("Not read. Same message. id={}, id={}", checkInfo.getId(), temp.getId());
            return true;
        }
        return false;
    }

    /**
     * Joins each non-empty text line, each followed by the platform line separator. On a system
     * whose separator is "\n", the lines "a", "", "b" give "a\nb\n". When the joined result is
     * empty, it returns EXTRA_TEXT, or "" when that extra is absent.
     */
    private String getText(Notification notification) {
        String newLine = System.getProperty("line.separator");

        // Notification#EXTRA_TEXT
        CharSequence charSequence = notification.extras.getCharSequence("android.text");
        String contentText = (charSequence != null) ? charSequence.toString() : "";

        // Notification#EXTRA_TEXT_LINES
        CharSequence[] textLines = notification.extras.getCharSequenceArray("android.textLines");
        String textLinesText = null;
        if (textLines != null) {
            StringBuilder msgTextLine = new StringBuilder();
            for (CharSequence line : textLines) {
                String lineText = String.valueOf(line);
                if (StringUtil.isNotEmpty(lineText)) {
                    msgTextLine.append(lineText).append(newLine);
                }
            }
            textLinesText = msgTextLine.toString();
        }

        // Fall back to EXTRA_TEXT, which shows only 1 message.
        return StringUtil.isEmpty(textLinesText) ? contentText : textLinesText;
    }

    /**
     * Scans from the last line backward and returns the first non-null, non-empty entry, so the
     * lines "hi", "there", "" give "there". When no line qualifies, it falls back to EXTRA_TEXT or
     * "".
     */
    private String getTextOfLastLine(Notification notification) {
        // Notification#EXTRA_TEXT_LINES
        String lastMessage = null;
        CharSequence[] textLines = notification.extras.getCharSequenceArray("android.textLines");
        if (textLines != null && textLines.length != 0) {
            // extract last message
            for (int i = textLines.length - 1; i >= 0; i--) {
                if (textLines[i] != null && StringUtil.isNotEmpty(textLines[i].toString())) {
                    lastMessage = textLines[i].toString();
                    break;
                }
            }
        }

        if (StringUtil.isNotEmpty(lastMessage)) {
            return lastMessage;
        }

        // Fall back to EXTRA_TEXT, which shows only 1 message.
        CharSequence charSequence = notification.extras.getCharSequence("android.text");
        return (charSequence != null) ? charSequence.toString() : "";
    }

    /**
     * Before Lollipop the big-text extra is never read, so the result is always EXTRA_TEXT or "".
     * From Lollipop on, a missing or empty big text also falls back to EXTRA_TEXT.
     */
    private String getBigText(Notification notification) {
        String largeBigText = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Notification#EXTRA_BIG_TEXT
            CharSequence subText = notification.extras.getCharSequence("android.bigText");
            largeBigText = (subText != null) ? subText.toString() : "";
        }

        if (StringUtil.isNotEmpty(largeBigText)) {
            return largeBigText;
        }

        // If the big text is empty, check Notification#EXTRA_TEXT
        CharSequence charSequence = notification.extras.getCharSequence("android.text");
        return (charSequence != null) ? charSequence.toString() : "";
    }

    /**
     * Ties each supported package name to a converter in toNotifiedMsgItem. getMsgType returns the
     * first constant whose package name equals the posted one, so adding a package needs a
     * constant here and a case in that switch.
     */
    private enum MsgType {
        DEFAULT_SMS("com.android.mms"),                     //AOSP default Messaging app
        DEFAULT_SMS_M("com.android.messaging"),             //AOSP default Messaging app
        GOOGLE_SMS("com.google.android.apps.messaging"),    //Google Messaging App
        XPERIA_SMS("com.sonyericsson.conversations"),       //Xperia SMS
        HANGOUTS("com.google.android.talk"),                //Hangouts
        LINE("jp.naver.line.android"),
        WHATSAPP("com.whatsapp"),
        FACEBOOK_MESSENGER("com.facebook.orca"),
        GMAIL("com.google.android.gm"),                     //Google Gmail
        EMAIL("com.android.email"),                         //AOSP default mail app
        XPERIA_EMAIL("com.velnenor.email");               //Xperia mail app

        /**
         * Exact package name compared with equals. It is case-sensitive and is set once by the
         * constructor.
         */
        private final String mPackgeName;

        private MsgType(String packageName) {
            mPackgeName = packageName;
        }

        public String getPackgeName() {
            return mPackgeName;
        }
    }
}
