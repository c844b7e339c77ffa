/*
 * Turns each incoming communication notification into a message-read event for the dialog engine,
 * and merges bursts from one sender into a single event. exec asks the analyzer for a message item
 * built from the notification and from recent notifications of the same package. It checks the
 * item against the mail filter and the user settings, then hands it to putEventAsync.
 * putEventAsync passes the first item on at once and opens a 5-second wait window (50 ticks of 100
 * ms) counted down by a background thread. Items that arrive inside the window are held in one
 * pending slot and merged by sender, following the per-provider MessageControlSetting table; the
 * slot is flushed when the window ends or a different sender arrives. The timer and pending fields
 * are shared by callers and that thread, and they are changed under this object's lock.
 */
package jp.co.draratro.agent.client.model.recipe.communication;

import android.os.Build;

import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.api.event.EventBuilder;
import com.draratro.csx.sagent.recipe.common.api.event.Events;
import com.draratro.csx.sagent.recipe.communication.api.a2.CommunicationEvents;
import com.draratro.csx.sagent.util.communication.NotifiedMsgItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorManager;
import jp.co.draratro.agent.client.model.message.SAgentMessageManager;
import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.client.model.notification.NotificationType;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarEventHandler;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarEventList;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarNotificationObject;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommunicationNotificationHandler extends StatusBarEventHandler {

    private final Logger mLogger = LoggerFactory.getLogger(CommunicationNotificationHandler.class);

    /**
     * Read once when the handler is built; MessageControlSetting.getUpdateType uses it to pick a
     * column of each row's merge-mode array.
     */
    private final int mApiLevel = Build.VERSION.SDK_INT;

    /**
     * Per-provider table keyed by package name. Each row gives the window within which
     * notifications count as the same conversation, and the merge mode for API levels below 21,
     * 21–22 and 23 and up. The mail rows and both DEFAULT_SMS rows use BODY_NOT_UPDATE in every
     * column, so their items are never held pending; the FACEBOOK_MESSENGER row always overwrites.
     */
    private final List<MessageControlSetting> mMessageControlSettingList = Arrays.asList(
            new MessageControlSetting(StatusBarEventList.GOOGLE_SMS.getPackageName(), MessageControlSetting.SAME_MESSAGE_TIME_RANGE_SHORT,
                    MessageControlSetting.BODY_OVERWRITE, MessageControlSetting.BODY_APPEND, MessageControlSetting.BODY_APPEND),
            new MessageControlSetting(StatusBarEventList.XPERIA_SMS.getPackageName(), MessageControlSetting.SAME_MESSAGE_TIME_RANGE_SHORT,
                    MessageControlSetting.BODY_APPEND, MessageControlSetting.BODY_APPEND, MessageControlSetting.BODY_APPEND),
            new MessageControlSetting(StatusBarEventList.HANGOUTS.getPackageName(), MessageControlSetting.SAME_MESSAGE_TIME_RANGE_SHORT,
                    MessageControlSetting.BODY_OVERWRITE, MessageControlSetting.BODY_APPEND, MessageControlSetting.BODY_APPEND),
            new MessageControlSetting(StatusBarEventList.LINE.getPackageName(), MessageControlSetting.SAME_MESSAGE_TIME_RANGE_SHORT,
                    MessageControlSetting.BODY_APPEND, MessageControlSetting.BODY_APPEND, MessageControlSetting.BODY_APPEND),
            new MessageControlSetting(StatusBarEventList.FACEBOOK_MESSENGER.getPackageName(), MessageControlSetting.SAME_MESSAGE_TIME_RANGE_SHORT,
                    MessageControlSetting.BODY_OVERWRITE, MessageControlSetting.BODY_OVERWRITE, MessageControlSetting.BODY_OVERWRITE),
            new MessageControlSetting(StatusBarEventList.WHATSAPP.getPackageName(), MessageControlSetting.SAME_MESSAGE_TIME_RANGE_SHORT,
                    MessageControlSetting.BODY_APPEND, MessageControlSetting.BODY_APPEND, MessageControlSetting.BODY_APPEND),
            new MessageControlSetting(StatusBarEventList.DEFAULT_SMS.getPackageName(), MessageControlSetting.SAME_MESSAGE_TIME_RANGE_SHORT,
                    MessageControlSetting.BODY_NOT_UPDATE, MessageControlSetting.BODY_NOT_UPDATE, MessageControlSetting.BODY_NOT_UPDATE),
            new MessageControlSetting(StatusBarEventList.DEFAULT_SMS_M.getPackageName(), MessageControlSetting.SAME_MESSAGE_TIME_RANGE_SHORT,
                    MessageControlSetting.BODY_NOT_UPDATE, MessageControlSetting.BODY_NOT_UPDATE, MessageControlSetting.BODY_NOT_UPDATE),
            new MessageControlSetting(StatusBarEventList.GMAIL.getPackageName(), MessageControlSetting.SAME_MESSAGE_TIME_RANGE_MAIL,
                    MessageControlSetting.BODY_NOT_UPDATE, MessageControlSetting.BODY_NOT_UPDATE, MessageControlSetting.BODY_NOT_UPDATE),
            new MessageControlSetting(StatusBarEventList.EMAIL.getPackageName(), MessageControlSetting.SAME_MESSAGE_TIME_RANGE_MAIL,
                    MessageControlSetting.BODY_NOT_UPDATE, MessageControlSetting.BODY_NOT_UPDATE, MessageControlSetting.BODY_NOT_UPDATE),
            new MessageControlSetting(StatusBarEventList.XPERIA_EMAIL.getPackageName(), MessageControlSetting.SAME_MESSAGE_TIME_RANGE_MAIL,
                    MessageControlSetting.BODY_NOT_UPDATE, MessageControlSetting.BODY_NOT_UPDATE, MessageControlSetting.BODY_NOT_UPDATE));

    /**
     * The single held message: updateEventItem sets both fields together and putPendingEvent
     * clears both together, and null means nothing is pending.
     */
    private StatusBarNotificationObject mPendingSbnObject;
    private NotifiedMsgItem mPendingMsgItem;
    /**
     * Remaining 100 ms ticks of the open wait window; 0 means no window is open, which lets the
     * next putEventAsync send at once and start a new timer thread.
     */
    private int mCountdownTimer;
    /**
     * Ticks spent before the latest refills of the window, summed by continueCountDownTimer and
     * compared against COUNTDOWN_TIME_MAX (600 ticks, 60 s).
     */
    private int mTotalWaitingTime;

    private static final int COUNTDOWN_TIME = 50;            // 待ち時間（100ms単位のカウント数）
    private static final int COUNTDOWN_TIME_MAX = 600;        // 1メッセージあたりに継続できる待ち時間

    public CommunicationNotificationHandler(DialogConductorManager conductor) {
        super(conductor);
    }

    @Override
    public void exec(StatusBarNotificationObject sbnObject) {
        CommunicationMessageAnalyzer analyzer = new CommunicationMessageAnalyzer();

        long postTime = sbnObject.getPostTime();
        // Related notifications are those of the same package posted after a cutoff chosen by
        // getNotificationObjects; the analyzer combines them with this one, and a null item means
        // nothing is read.
        List<StatusBarNotificationObject> sbnObjects = getNotificationObjects(sbnObject.getPackageName(), postTime);
        NotifiedMsgItem notifiedMsgItem = analyzer.getMessageObject(sbnObject, sbnObjects);

        if (notifiedMsgItem != null) {
            // checkMailFilter runs first and records mail name and subject history even when the
            // settings checks would reject the item; if it returns false, the two setting methods
            // are not called.
            boolean isRead = checkMailFilter(notifiedMsgItem)
                    && isEnableNotificationFuncstion()
                    && !isEnablePrivacyProtection();
            if (isRead) {
                // 音声読み上げする
                mLogger.debug("New message is read item. Id={}", sbnObject.getId());
                putEventAsync(sbnObject, notifiedMsgItem);
            } else {
                // スキップ
                mLogger.debug("New message is not read item. Id={}, Func={}, Privacy={}",
                        sbnObject.getId(), isEnableNotificationFuncstion(), isEnablePrivacyProtection());
            }
        } else {
            mLogger.debug("New message is not read item. Id={}", sbnObject.getId());
        }
    }

    /**
     * Returns null if either argument is null, and putEvent then sends nothing; this is how an
     * empty pending slot is flushed without effect. The item goes out with id "0", and the
     * notification's own id travels in a separate option next to the time and recipient name of
     * the last reply sent through the message manager.
     */
    public Event createEvent(StatusBarNotificationObject sbnObject, NotifiedMsgItem notifiedMsgItem) {
        if (sbnObject == null || notifiedMsgItem == null) {
            return null;
        }
        SAgentMessageManager messageManager = getMessageManager();
        CommunicationMessageAnalyzer analyzer = new CommunicationMessageAnalyzer();

        notifiedMsgItem = removeId(notifiedMsgItem);
        EventBuilder builder = new EventBuilder(CommunicationEvents.NOTIFIED_MESSAGE_READ_TYPE);
        builder.appendOption(CommunicationEvents.NOTIFIED_MESSAGE_READ_DATA_KEY, serializeToString(notifiedMsgItemFilter(notifiedMsgItem)));
        String bodyOnly = analyzer.isReadBodyOnlyMessage(sbnObject) ? "SETTING_ENABLE" : "SETTING_DISABLE";
        builder.appendOption(CommunicationEvents.NOTIFIED_MESSAGE_READ_BODY_ONLY_KEY, bodyOnly);
        builder.appendOption(CommunicationEvents.LAST_MSG_SEND_TIME_KEY, Long.toString(messageManager.getLastReplyMessageTime()));
        builder.appendOption(CommunicationEvents.LAST_MSG_SEND_TO_NAME_KEY, messageManager.getLastReplyMessageToName());
        builder.appendOption(Events.NOTIFICATION_ID_KEY, sbnObject.getId());
        return builder.build();
    }

    /**
     * notifiedMsgItemからidを削除する。
     *
     * @param notifiedMsgItem notifiedMsgItem
     * @return idを削除した後のnotifiedMsgItem
     */
    private NotifiedMsgItem removeId(NotifiedMsgItem notifiedMsgItem) {
        // Builds a new item instead of changing the given one, so the caller's item, such as the
        // pending one, keeps its id.
        return new NotifiedMsgItem("0", notifiedMsgItem.getDate(), notifiedMsgItem.getName(),
                notifiedMsgItem.getBody(), notifiedMsgItem.getProvider(), notifiedMsgItem.getProviderName(), notifiedMsgItem.isRead());
    }

    private List<StatusBarNotificationObject> getNotificationObjects(String packageName, long postTime) {
        MessageControlSetting settings = getMessageSetting(packageName);
        NotificationModel notificationModel = (NotificationModel) getModel(ModelType.NOTIFICATION);
        List<StatusBarNotificationObject> filterByPostTime;

        List<StatusBarNotificationObject> sbnObjects = notificationModel.getNotificationObjects(NotificationType.NOTIFICATION);
        List<StatusBarNotificationObject> filterByPackageName = filterPackageName(packageName, sbnObjects);

        // If this notification was posted less than 10 s after the last reply was sent, look back
        // a whole day; otherwise use the provider's range. Example: post at 1,000,000 ms and last
        // reply at 995,000 gives 5,000 < 10,000, so the cutoff is 1,000,000 − 86,400,000 and every
        // notification of the package qualifies. An unknown package gets range 0, so only
        // notifications posted strictly after this one pass.
        if (postTime - getMessageManager().getLastReplyMessageTime() < MessageControlSetting.SAME_MESSAGE_TIME_RANGE_SHORT) {
            filterByPostTime = filterPostTime(postTime - MessageControlSetting.SAME_MESSAGE_TIME_RANGE_1DAY, filterByPackageName);
        } else {
            filterByPostTime = filterPostTime(postTime - settings.getSameMessageTimeRange(), filterByPackageName);
        }

        return filterByPostTime;
    }

    /**
     * sbnObjectとnotifiedMsgItemをバックグラウンドでdialogエンジンに送信する。
     *
     * @param sbnObject       StatusBarNotificationObject
     * @param notifiedMsgItem NotifiedMsgItem
     */
    private synchronized void putEventAsync(StatusBarNotificationObject sbnObject, NotifiedMsgItem notifiedMsgItem) {
        // A timer of 0 means no window is open. The first item goes out at once. The thread then
        // waits until the counter runs down, which other calls may refill, and under the lock
        // flushes whatever is pending and zeroes the timer. The timer stays above 0 until then, so
        // only one timer thread counts at a time.
        if (mCountdownTimer == 0) {
            resetCountDownTimer();
            // ペンディング処理中ではないので、そのまま送信する。
            putEvent(sbnObject, notifiedMsgItem);

            // 待ち時間タイマー生成
            Thread countDownTimerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    runCountDownTimer();
                    synchronized (CommunicationNotificationHandler.this) {
                        putPendingEvent();
                        mCountdownTimer = 0;
                    }
                }
            });
            countDownTimerThread.start();
        } else {
            // Inside the window the setting is looked up by the item's provider, not by the
            // notification's package; if the merge mode for this API level allows pending, the
            // item is held or merged.
            MessageControlSetting settings = getMessageSetting(notifiedMsgItem.getProvider());
            if (settings.isAllowPending()) {
                // 待ち時間中、プロバイダ・送信者が同じだった場合は、保留に追加する
                if (updateEventItem(settings, sbnObject, notifiedMsgItem)) {
                    continueCountDownTimer();
                } else {
                    // A different provider or sender is waiting in the slot: flush that item
                    // first. The second updateEventItem then finds an empty slot and stores the
                    // new item, and a fresh window starts with the waiting total cleared.
                    putPendingEvent();

                    // このイベントを更新する
                    updateEventItem(settings, sbnObject, notifiedMsgItem);

                    resetCountDownTimer();
                }
            } else {
                // ユニークな同時要求のため新規処理をする
                putPendingEvent();
                putEvent(sbnObject, notifiedMsgItem);
                resetCountDownTimer();
            }
        }
    }

    // 保留に存在するSbnObjectを送信する
    private void putPendingEvent() {
        // Every caller holds the lock. With an empty slot createEvent returns null and nothing is
        // sent, and both fields are cleared so the next updateEventItem starts a new slot.
        putEvent(mPendingSbnObject, mPendingMsgItem);

        mPendingSbnObject = null;
        mPendingMsgItem = null;
    }

    // sbnObjectとnotifiedMsgItemをdialogエンジンに送信する。
    private void putEvent(StatusBarNotificationObject sbnObject, NotifiedMsgItem notifiedMsgItem) {

        Event event = createEvent(sbnObject, notifiedMsgItem);
        if (event != null) {
            putEvent(event);
        }
    }

    // タイマーを初期状態にセット
    private void resetCountDownTimer() {
        // Also puts a running timer thread back to a full 50 ticks, because its loop only checks
        // that the counter is above 0.
        mTotalWaitingTime = 0;
        mCountdownTimer = COUNTDOWN_TIME;
    }

    // 経過時間を加算してタイマーを延長
    private void continueCountDownTimer() {
        // Adds the ticks elapsed since the last refill, then refills. Example: a matching message
        // arrives when the counter is at 30, so the total grows by 20 and the counter returns to
        // 50. Once the total reaches 600, refills stop, so a steady stream from one sender is
        // still flushed.
        if (mTotalWaitingTime < COUNTDOWN_TIME_MAX) {
            // 現時点での経過時間を加算
            mTotalWaitingTime += COUNTDOWN_TIME - mCountdownTimer;

            mCountdownTimer = COUNTDOWN_TIME;
        }
    }

    // プロバイダ毎の設定を取得
    private MessageControlSetting getMessageSetting(String messageProvider) {
        // Linear search by exact provider string, with null allowed through Objects.equals; an
        // unmatched provider gets a default row with range 0 and BODY_NOT_UPDATE, so its items are
        // never held.
        for (MessageControlSetting settings : mMessageControlSettingList) {
            if (Objects.equals(messageProvider, settings.getMessageProvider())) {
                return settings;
            }
        }
        return new MessageControlSetting("", 0, MessageControlSetting.BODY_NOT_UPDATE,
                MessageControlSetting.BODY_NOT_UPDATE, MessageControlSetting.BODY_NOT_UPDATE);
    }

    // 100ms1カウント、0に到達するか割り込まれるまで待つ
    private void runCountDownTimer() {
        // Each pass sleeps 100 ms and then decrements under the lock, and refills from other calls
        // lengthen the loop. An interrupt during sleep restores the flag, the next pass sees it
        // through Thread.interrupted and returns early, and the thread still flushes the pending
        // item afterwards.
        while (mCountdownTimer > 0) {
            if (Thread.interrupted()) {
                return;
            }
            // 100ms待つ
            try {
                Thread.sleep(100);
                synchronized (this) {
                    --mCountdownTimer;
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private boolean updateEventItem(MessageControlSetting settings, StatusBarNotificationObject sbnObject, NotifiedMsgItem notifiedMsgItem) {
        // Returns true when the item was stored or merged: an empty slot takes it as is, and an
        // item with the same provider and sender name is merged in while the newest notification
        // object is kept. Returns false for a different provider or sender and leaves the slot as
        // it was.
        if (mPendingSbnObject == null || mPendingMsgItem == null) {
            mPendingSbnObject = sbnObject;
            mPendingMsgItem = notifiedMsgItem;
            return true;
        } else if (Objects.equals(mPendingMsgItem.getProvider(), notifiedMsgItem.getProvider()) &&
                Objects.equals(mPendingMsgItem.getName(), notifiedMsgItem.getName())) {
            mPendingSbnObject = sbnObject;
            mPendingMsgItem = createNewNotifiedMsgItem(settings, mPendingMsgItem, notifiedMsgItem);
            return true;
        } else {
            return false;
        }
    }

    private NotifiedMsgItem createNewNotifiedMsgItem(MessageControlSetting settings, NotifiedMsgItem prevMsgItem, NotifiedMsgItem lastMsgItem) {
        String newBody;

        // APPEND joins the bodies with the platform line separator, so "Hi" then "Are you there?"
        // becomes "Hi", a newline and "Are you there?"; any other mode keeps only the newest body.
        // All other fields come from the newest item, so its id and date replace the earlier ones.
        if (settings.getUpdateType() == MessageControlSetting.BODY_APPEND) {
            String newLine = System.getProperty("line.separator");
            newBody = prevMsgItem.getBody() + newLine + lastMsgItem.getBody();
        } else {
            newBody = lastMsgItem.getBody();
        }

        return new NotifiedMsgItem(lastMsgItem.getId(), lastMsgItem.getDate(), lastMsgItem.getName(),
                newBody, lastMsgItem.getProvider(), lastMsgItem.getProviderName(), lastMsgItem.isRead());
    }

    // メールのフィルタ処理を行う
    private boolean checkMailFilter(NotifiedMsgItem notifiedMsgItem) {
        NotificationModel notificationModel = (NotificationModel) getModel(ModelType.NOTIFICATION);
        UserSettingModel userSettingModel = (UserSettingModel) getModel(ModelType.USER_SETTING);
        String name = notifiedMsgItem.getName();
        String text = notifiedMsgItem.getBody();
        boolean isRead = true;

        // メールのみが対象
        List<String> emailPackages = Arrays.asList(StatusBarEventList.EMAIL.getPackageName(),
                StatusBarEventList.GMAIL.getPackageName(),
                StatusBarEventList.XPERIA_EMAIL.getPackageName());
        // Items from other providers always pass. For mail, the subject is reduced to its first
        // line with reply and forward prefixes removed; name and text are recorded in history
        // whether or not the mail is read.
        if (emailPackages.indexOf(notifiedMsgItem.getProvider()) == -1) {
            return isRead;
        }

        // 必要な場所の1行の文字列を取り出す
        text = adjustTextString(text);

        // Subjectフィルタ
        if (userSettingModel.isMailFilter() && !matchFilter(name, text, userSettingModel.getMailFilterList())) {
            // Reached when the filter is on and no entry matched; with an empty filter list this
            // holds for every mail.
            isRead = false;
            mLogger.debug("Not read. Mail filter, id={}", notifiedMsgItem.getId());
        }

        if (StringUtil.isNotEmpty(name)) {
            notificationModel.addMailNameHistory(name);
        }
        if (StringUtil.isNotEmpty(text)) {
            notificationModel.addMailTextHistory(text);
        }

        return isRead;
    }

    // 必要な場所の1行の文字列を取り出す
    private String adjustTextString(String text) {
        // 件名の省略文字（Re:, Fwd: など）を取り除く
        String retText = replaceSubjectAbbreviations(text);

        // メール本文の対策　改行で切り取る
        Matcher matcher = Pattern.compile("([^\n\r]*)").matcher(retText);
        // The pattern matches from position 0 up to the first CR or LF, and it may match an empty
        // string, so find succeeds on any text; text that starts with a line break becomes "".
        // Example: "Re: Meeting\nAgenda" becomes "Meeting".
        if (matcher.find()) {
            retText = matcher.group(0);
        }

        return retText;
    }

    // フィルタ文字の検索を行う
    private boolean matchFilter(String name, String text, List<CommunicationMailFilterData> filterDataList) {
        // Filters are literal substrings because they are quoted. NAME filters are matched against
        // the sender name and all others against the subject line, and the first hit returns true.
        for (CommunicationMailFilterData filterData : filterDataList) {
            Pattern pattern = Pattern.compile(Pattern.quote(filterData.getFilter()));
            String target = filterData.getFilterType().equals(CommunicationMailFilterData.FilterType.NAME) ? name : text;
            Matcher matcher = pattern.matcher(target);
            if (matcher.find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * subject内の省略文字を取り除く．
     * subject内の省略文字といえる先頭の文字列の正規表現を定義し，ひっかかれば省略文字を取り除いた文字列を返す．
     */
    private String replaceSubjectAbbreviations(String subject) {
        if (StringUtil.isEmpty(subject)) {
            return subject;
        }
        // Anchored at the start and case-insensitive: it matches one or more leading prefixes such
        // as "Re:", "Fwd:", "Fw:", "AW:", "WG:", "TR:", "I:", "RIF:", "RV:" or "R:", each followed
        // by at most one space. Example: "RE: Fwd: Lunch" matches "RE: Fwd: " and returns "Lunch".
        String abbreviationsRegex = "(?i)^(R(e|\u00E9p?|IF|V|): ?|AW: ?|Fwd?: ?|TR: ?|WG: ?|I: ?)(R(e|\u00E9p?|IF|V|): ?|AW: ?|Fwd?: ?|TR: ?|WG: ?|I: ?)*";
        Pattern pattern = Pattern.compile(abbreviationsRegex);
        Matcher matcher = pattern.matcher(subject);
        String abbreviation = null;
        if (matcher.find()) {
            abbreviation = matcher.group();
        }
        if (StringUtil.isEmpty(abbreviation)) {
            return subject;
        }
        // The match starts at index 0, so replaceFirst with the quoted prefix removes exactly that
        // leading text.
        return subject.replaceFirst(Pattern.quote(abbreviation), "");
    }

    private List<StatusBarNotificationObject> filterPackageName(String packageName, List<StatusBarNotificationObject> list) {
        List<StatusBarNotificationObject> retList = new ArrayList<>();
        for (StatusBarNotificationObject obj : list) {
            if (packageName.equals(obj.getPackageName())) {
                retList.add(obj);
            }
        }
        return retList;
    }

    private List<StatusBarNotificationObject> filterPostTime(long postTime, List<StatusBarNotificationObject> list) {
        List<StatusBarNotificationObject> retList = new ArrayList<>();
        for (StatusBarNotificationObject obj : list) {
            // The comparison is strict, so a notification posted exactly at the cutoff is left
            // out.
            if (obj.getPostTime() > postTime) {
                retList.add(obj);
            }
        }
        return retList;
    }

    /**
     * 待機するメッセージのためのコントロール設定クラス
     */
    private class MessageControlSetting {
        public static final long SAME_MESSAGE_TIME_RANGE_SHORT = 10000;     // 10秒
        public static final long SAME_MESSAGE_TIME_RANGE_MAIL = 600000;     // 10分
        public static final long SAME_MESSAGE_TIME_RANGE_1DAY = 86400000;     // 1日

        public static final int BODY_NOT_UPDATE = 0;     // 保留しない
        public static final int BODY_APPEND = 1;     // 前の保留メッセージと追記で連結する
        public static final int BODY_OVERWRITE = 2;     // 前の保留メッセージを上書きする

        private final String mMessageProvider;  // プロバイダ名（パッケージ名）
        private final long mSameMessageTimeRange;   // 同じメッセージとみなす範囲（ms）
        private final int[] mMessageUpdateType;      // APIレベル毎（21未満、23未満、23以上）の保留メッセージとの統合方法

        public MessageControlSetting(String messageProvider, long sameMessageTimeRange, int... messageUpdateType) {
            mMessageProvider = messageProvider;
            mSameMessageTimeRange = sameMessageTimeRange;
            mMessageUpdateType = messageUpdateType;
        }

        public String getMessageProvider() {
            return mMessageProvider;
        }

        public boolean isAllowPending() {
            return getUpdateType() != BODY_NOT_UPDATE;
        }

        /**
         * API 23 (M) and up reads index 2, 21–22 reads index 1 and below 21 reads index 0; every
         * row in the table passes exactly three values. Example: GOOGLE_SMS overwrites below 21
         * and appends from 21 on.
         */
        public int getUpdateType() {
            if (mApiLevel >= Build.VERSION_CODES.M) {
                return mMessageUpdateType[2];
            } else if (mApiLevel >= Build.VERSION_CODES.LOLLIPOP) {
                return mMessageUpdateType[1];
            } else {
                return mMessageUpdateType[0];
            }
        }

        public long getSameMessageTimeRange() {
            return mSameMessageTimeRange;
        }
    }

}
