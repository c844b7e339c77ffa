/*
 * A process-wide singleton that posts and cancels Android notifications for a service outage, a
 * required client update, a TTS update and server notices, and later acts on them when one is
 * tapped. init must run first with a context and a voice model: every show, remove and forward
 * method checks that these and the notification manager are set, and otherwise returns without
 * doing anything. Each notification's tap intent targets NotificationForwardService and carries
 * the notification id, the raw server title and message, and an optional URL as extras.
 * isForwardable and doForward take that id and URL back and map the id to a browser launch, a
 * store page or a voice selection. Displayed text is localized through ResourceUtil, using either
 * the device locale or the voice model's locale.
 */
package jp.co.draratro.agent.kizi.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.draratro.csx.sagent.util.common.SAgentClientUpdate;
import com.draratro.csx.sagent.util.common.SAgentClientUpdateInfo;
import com.draratro.csx.sagent.util.common.ServiceNotice;
import com.draratro.csx.sagent.util.common.ServiceNoticeItem;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import java.util.Locale;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.model.voice.DefaultVoiceCollector;
import jp.co.draratro.agent.client.model.voice.Voice;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.client.publicapi.tutorialhelper.LanguageSelectionComposable;
import jp.co.draratro.agent.client.utils.NotificationRemovable;
import jp.co.draratro.agent.client.utils.ResourceUtil;
import jp.co.draratro.agent.kizi.apps.NotificationForwardService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the removal callbacks of NotificationRemovable by cancelling the fixed notification
 * ids below.
 */
public class NotificationUtil implements NotificationRemovable {
    private static final Logger sLogger = LoggerFactory.getLogger(NotificationUtil.class);

    /**
     * On Android O and later, isValidChannel looks up a channel with this id, and nothing is
     * posted unless that channel already exists.
     */
    public static final String CHANNEL_ID = "notification_channel:900";

    // Intent extras passed to NotificationForwardService
    public static final String EXTRA_NAME_NOTIFY_ID = "NOTIFY_ID";
    public static final String EXTRA_NAME_SERVER_TITLE = "SERVER_TITLE";
    public static final String EXTRA_NAME_SERVER_MASSAGE = "SERVER_MASSAGE";
    public static final String EXTRA_NAME_FORWARD_URL = "FORWARD_URL";

    /**
     * Fixed ids, each doubling as the PendingIntent request code. They all stay below
     * OFFSET_ID_SERVICE_NOTICE, so isForwardable and doForward never mistake them for server
     * notices.
     */
    private static final int ID_SERVICE_STATUS = 1001;
    private static final int ID_CLIENT_UPDATE = 1002;
    private static final int ID_TTS_UPDATE = 1003;
    /**
     * Counter for server notice ids. It is incremented before each use, so the first notice gets
     * 9001, the next 9002, and so on. Any id above 9000 is then treated as a notice.
     */
    private int mIdServiceNotice = OFFSET_ID_SERVICE_NOTICE;
    private static final int ID_LARGE_NOTIFICATION = 1004;

    private static final int OFFSET_ID_SERVICE_NOTICE = 9000;

    /**
     * Created eagerly and never replaced; the private constructor keeps it the only instance.
     */
    private static NotificationUtil sInstance = new NotificationUtil();

    private Context mContext;
    private NotificationManager mNotificationManager;
    private VoiceModel mVoiceModel;
    private LanguageSelectionComposable mLanguageSelectionComposable;
    private Activity mPreviousCallerActivity;

    private NotificationUtil() {
        // Nothing to do.
    }

    public static NotificationUtil getInstance() {
        return sInstance;
    }

    /**
     * Can be called again to swap in a new context and voice model. No null checks happen here,
     * but a null context or voice model leaves the whole utility inert, because
     * isInitializationSucceeded then fails.
     */
    public void init(Context context, VoiceModel voiceModel) {
        mContext = context;
        mNotificationManager = (NotificationManager) mContext.getSystemService(
                Context.NOTIFICATION_SERVICE);
        mVoiceModel = voiceModel;
    }

    @Override
    public void removeServiceStatus() {
        sLogger.debug("removeServiceStatus()");

        if (!isInitializationSucceeded()) {
            sLogger.debug("removeServiceStatus() Uninitialized");
            return;
        }

        // Cancelling by the fixed id removes the current outage notification, whatever its
        // content.
        mNotificationManager.cancel(ID_SERVICE_STATUS);
    }

    @Override
    public void removeClientUpdate() {
        sLogger.debug("removeClientUpdate()");

        if (!isInitializationSucceeded()) {
            sLogger.debug("removeClientUpdate() Uninitialized");
            return;
        }

        mNotificationManager.cancel(ID_CLIENT_UPDATE);
    }

    @Override
    public void removeTtsUpdate() {
        sLogger.debug("removeTtsUpdate()");

        if (!isInitializationSucceeded()) {
            sLogger.debug("removeTtsUpdate() Uninitialized");
            return;
        }

        mNotificationManager.cancel(ID_TTS_UPDATE);
    }

    public void showServiceStatus(ServiceStatus serviceStatus) {
        sLogger.debug("showServiceStatus() ServiceStatus={}", serviceStatus);
        if (!isValidChannel(mContext)) {
            return;
        }

        if (!isInitializationSucceeded()) {
            return;
        }

        if (serviceStatus == null) {
            return;
        }

        // Only an outage posts anything. Other status types return early and leave any outage
        // notification already shown in place.
        if (!ServiceStatus.StatusType.SERVICE_OUTAGE.equals(serviceStatus.getStatusType())) {
            return;
        }

        String serverMassage = serviceStatus.getDescription();
        String serverTitle = serviceStatus.getTitle();

        // The localized strings are only displayed; the tap intent below receives the raw server
        // title and message.
        String localMassage = getLangTypeStringByDeviceLocale(serverMassage);
        String localTitle = getLangTypeStringByDeviceLocale(serverTitle);

        Notification notification = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setContentTitle(localTitle)
                .setContentText(localMassage)
                .setTicker(localMassage)
                .setSmallIcon(R.drawable.sagent_host_notification_connected_icon)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(getServiceIntent(ID_SERVICE_STATUS, serverTitle,
                        serverMassage, serviceStatus.getUrl()))
                .build();

        // The fixed id means a new outage replaces the previous one instead of stacking.
        mNotificationManager.notify(ID_SERVICE_STATUS, notification);
    }

    public void showSAgentClientUpdate(SAgentClientUpdate sAgentClientUpdate) {
        // The size is computed before the guards so the log shows it even when the call does
        // nothing; a null update or a null list counts as zero.
        int listSize = 0;
        if (sAgentClientUpdate != null && sAgentClientUpdate.getUpdateList() != null) {
            listSize = sAgentClientUpdate.getUpdateList().size();
        }
        sLogger.debug("showSAgentClientUpdate() : listSize={}", listSize);
        if (!isValidChannel(mContext)) {
            return;
        }

        if (!isInitializationSucceeded()) {
            return;
        }

        if (listSize <= 0) {
            return;
        }

        for (SAgentClientUpdateInfo sAgentClientUpdateInfo : sAgentClientUpdate.getUpdateList()) {
            SAgentClientUpdateInfo.ClientCompatibility compatibility = sAgentClientUpdateInfo.getCompatibility();
            sLogger.debug("ClientCompatibility:{}", compatibility);

            // Up-to-date and optional-update entries are skipped. Any other value that is not
            // REQUIRE_UPDATE also falls through without posting.
            if (compatibility == SAgentClientUpdateInfo.ClientCompatibility.LATEST_VERSION) {
                continue;
            } else if (compatibility == SAgentClientUpdateInfo.ClientCompatibility.NEW_VERSION_AVAILABLE) {
                continue;
            } else if (compatibility == SAgentClientUpdateInfo.ClientCompatibility.REQUIRE_UPDATE) {
                Notification notification = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                        .setContentTitle(getLangTypeStringByDeviceLocale(R.string.sagent_notification_app_update_title))
                        .setContentText(getLangTypeStringByDeviceLocale(R.string.sagent_notification_app_update_desc))
                        .setTicker(getLangTypeStringByDeviceLocale(R.string.sagent_notification_app_update_desc))
                        .setSmallIcon(R.drawable.sagent_host_notification_connected_icon)
                        .setAutoCancel(false)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(getServiceIntent(ID_CLIENT_UPDATE, null, null, null))
                        .build();

                // The ongoing flag, together with setAutoCancel(false), keeps the user from
                // dismissing it. It stays until removeClientUpdate cancels it.
                notification.flags |= Notification.FLAG_ONGOING_EVENT;

                mNotificationManager.notify(ID_CLIENT_UPDATE, notification);
                // One required update is enough: the first matching entry posts and the loop
                // stops.
                break;
            }
        }

    }

    public void showServiceNotice(ServiceNotice serviceNotice) {
        if (!isValidChannel(mContext)) {
            return;
        }

        int listSize = 0;
        if (serviceNotice != null && serviceNotice.getItemList() != null) {
            listSize = serviceNotice.getItemList().size();
        }
        sLogger.debug("showServiceNotice() : listSize={}", listSize);
        if (!isInitializationSucceeded()) {
            return;
        }

        if (listSize <= 0) {
            return;
        }

        // Every item gets a fresh id, so notices pile up instead of replacing each other, and each
        // one gets its own PendingIntent.
        for (ServiceNoticeItem serviceNoticeItem : serviceNotice.getItemList()) {
            sLogger.debug("ServiceNoticeItem={}", serviceNoticeItem);
            mIdServiceNotice++;
            String serverMassage = serviceNoticeItem.getDescription();
            String serverTitle = serviceNoticeItem.getTitle();

            String localMassage = getLangTypeStringByDeviceLocale(serverMassage);
            String localTitle = getLangTypeStringByDeviceLocale(serviceNoticeItem.getTitle());

            Notification notification = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                    .setContentTitle(localTitle)
                    .setContentText(localMassage)
                    .setTicker(localMassage)
                    .setSmallIcon(R.drawable.sagent_host_notification_connected_icon)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(getServiceIntent(mIdServiceNotice, serverTitle,
                            serverMassage, serviceNoticeItem.getUrl()))
                    .build();

            // The id used here is the same one passed to getServiceIntent above, so the tap
            // reports the id that isForwardable treats as a notice.
            mNotificationManager.notify(mIdServiceNotice, notification);
        }
    }

    /**
     * Same as {@link #showTtsUpate(boolean)} with {@code false}.
     * @deprecated use {@link #showTtsUpate(boolean)}
     */
    @Deprecated
    public void showTtsUpate() {
        showTtsUpate(false);
    }

    /**
     * Show the TTS update notification.
     *
     * @param must if true, also start the forward service right away.
     */
    public void showTtsUpate(boolean must) {
        // Unlike the other show methods, this one checks initialization before the channel; either
        // failure returns without posting.
        sLogger.debug("showTtsUpate() must={}", must);

        if (!isInitializationSucceeded()) {
            sLogger.debug("showTtsUpate() Uninitialized");
            return;
        }

        if (!isValidChannel(mContext)) {
            return;
        }

        Notification notification = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setContentTitle(getLangTypeStringByDeviceLocale(R.string.sagent_notification_tts_update_title))
                .setContentText(getLangTypeStringByDeviceLocale(R.string.sagent_notification_tts_update_desc))
                .setTicker(getLangTypeStringByDeviceLocale(R.string.sagent_notification_tts_update_desc))
                .setSmallIcon(R.drawable.sagent_host_notification_connected_icon)
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(getServiceIntent(ID_TTS_UPDATE, null, null, null))
                .build();

        // Ongoing and not auto-cancelled. It is removed by removeTtsUpdate, which doForward calls
        // once a voice is selected.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        mNotificationManager.notify(ID_TTS_UPDATE, notification);

        // forward immediately without waiting for a tap
        if (must) {
            // Sends the service the same extras a tap would deliver, so the forward path runs
            // right away.
            startServiceIntent(ID_TTS_UPDATE, null, null, null);
        }
    }

    private String getCurrentLocale() {

        // use the voice model locale, falling back to Locale.US
        Locale currentLocale = null;

        if (mVoiceModel != null) {
            currentLocale = mVoiceModel.getCurrentLocale();
        }

        if (currentLocale == null) {
            currentLocale = Locale.US;
        }
        // Returns the Locale string form, for example "en_US" for Locale.US.
        return currentLocale.toString();
    }

    /**
     * Get utterance locale language type string for system messages.
     *
     * @param resId string resouce id
     * @return localized string
     */
    private String getLangTypeStringByUtteranceLocale(int resId) {
        if (!isInitializationSucceeded()) {
            sLogger.debug("getLangTypeStringByUtteranceLocale() Uninitialized");
            return null;
        }

        // Uses the voice model's locale rather than the device locale, so spoken defaults match
        // the voice in use.
        String localLocale = getCurrentLocale();
        return ResourceUtil.getLangTypeString(mContext, localLocale, mContext.getString(resId));
    }

    /**
     * Get utterance locale string for system messages.
     *
     * @param str system message
     * @return localized message
     */
    public String getLangTypeStringByUtteranceLocale(String str) {
        if (!isInitializationSucceeded()) {
            sLogger.debug("getLangTypeStringByUtteranceLocale() Uninitialized");
            return null;
        }

        String localLocale = getCurrentLocale();
        return ResourceUtil.getLangTypeString(mContext, localLocale, str);
    }

    /**
     * Get device locale language type string for system messages.
     *
     * @param resId string resouce id
     * @return localized string
     */
    private String getLangTypeStringByDeviceLocale(int resId) {
        if (!isInitializationSucceeded()) {
            sLogger.debug("getLangTypeStringByDeviceLocale() Uninitialized");
            return null;
        }

        return getLangTypeStringByDeviceLocale(mContext.getString(resId));
    }

    /**
     * Get device locale string for system messages.
     *
     * @param str system message
     * @return localized message
     */
    private String getLangTypeStringByDeviceLocale(String str) {
        if (!isInitializationSucceeded()) {
            sLogger.debug("getLangTypeStringByDeviceLocale() Uninitialized");
            return null;
        }

        // The device default locale is first mapped by ResourceUtil to a dialogue language string,
        // and that string selects the text.
        String langType = ResourceUtil.getDefaultDialogueLanguageString(mContext, Locale.getDefault());
        return ResourceUtil.getLangTypeString(mContext, langType, str);
    }

    /**
     * Gives spoken default text only for the client update and TTS update ids, localized in the
     * voice locale. Outage, notice and unknown ids yield null, and so does any id before init.
     */
    public String getDefaultTitle(int notifyId) {
        switch (notifyId) {
            case ID_SERVICE_STATUS:
                // Nothing to say.
                return null;
            case ID_CLIENT_UPDATE:
                return getLangTypeStringByUtteranceLocale(R.string.sagent_notification_app_update_desc_notif);
            case ID_TTS_UPDATE:
                return getLangTypeStringByUtteranceLocale(R.string.sagent_notification_tts_update_desc_notif);
            default:
                return null;
        }
    }

    /**
     * Uses the same id mapping as getDefaultTitle, but returns the detail strings.
     */
    public String getDefaultMassage(int notifyId) {
        switch (notifyId) {
            case ID_SERVICE_STATUS:
                // Nothing to say.
                return null;
            case ID_CLIENT_UPDATE:
                return getLangTypeStringByUtteranceLocale(R.string.sagent_notification_app_update_detail);
            case ID_TTS_UPDATE:
                return getLangTypeStringByUtteranceLocale(R.string.sagent_notification_tts_update_detail);
            default:
                return null;
        }
    }

    /**
     * The id is also the request code, so notifications with different ids keep separate
     * PendingIntents. FLAG_CANCEL_CURRENT drops an earlier PendingIntent with the same id, so a
     * reposted outage carries its new title, message and URL.
     */
    private PendingIntent getServiceIntent(int id, String serverTitle, String serverMassage, String forwardUrl) {
        Intent intent = new Intent(mContext, NotificationForwardService.class);
        intent.putExtra(EXTRA_NAME_NOTIFY_ID, id);
        intent.putExtra(EXTRA_NAME_SERVER_TITLE, serverTitle);
        intent.putExtra(EXTRA_NAME_SERVER_MASSAGE, serverMassage);
        // The URL extra is omitted when there is none.
        if (forwardUrl != null) {
            intent.putExtra(EXTRA_NAME_FORWARD_URL, forwardUrl);
        }
        PendingIntent pendingIntent = PendingIntent.getService(
                mContext, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        return pendingIntent;
    }

    /**
     * Builds the same extras as getServiceIntent but starts the service directly instead of
     * waiting for a tap.
     */
    private void startServiceIntent(int id, String serverTitle, String serverMassage, String forwardUrl) {
        Intent intent = new Intent(mContext, NotificationForwardService.class);
        intent.putExtra(EXTRA_NAME_NOTIFY_ID, id);
        intent.putExtra(EXTRA_NAME_SERVER_TITLE, serverTitle);
        intent.putExtra(EXTRA_NAME_SERVER_MASSAGE, serverMassage);
        if (forwardUrl != null) {
            intent.putExtra(EXTRA_NAME_FORWARD_URL, forwardUrl);
        }

        mContext.startService(intent);
    }

    public boolean isForwardable(int notifyId, String forwardUrl) {
        if (notifyId > OFFSET_ID_SERVICE_NOTICE) {
            return forwardUrl != null && !forwardUrl.matches(" *");
        }
        switch (notifyId) {
            case ID_SERVICE_STATUS:
                return forwardUrl != null && !forwardUrl.matches(" *");
            case ID_CLIENT_UPDATE:
                // Update notifications are always forwardable, because their targets come from the
                // package name or the voice model. ID_LARGE_NOTIFICATION and unknown ids return
                // false.
                return true;
            case ID_TTS_UPDATE:
                return true;
            default:
                return false;
        }
    }

    public void doForward(int notifyId, String forwardUrl, Activity caller) {
        sLogger.debug("doForward()");
        if (!isInitializationSucceeded()) {
            sLogger.debug("doForward() Uninitialized");
            return;
        }

        // The URL is parsed as given; the null and blank rule lives in isForwardable. NEW_TASK is
        // set because mContext need not be an Activity.
        if (notifyId > OFFSET_ID_SERVICE_NOTICE) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(forwardUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            return;
        }

        switch (notifyId) {
            case ID_SERVICE_STATUS:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(forwardUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                break;
            case ID_CLIENT_UPDATE:
                // Opens the store listing of this app's own package, taken from the context at run
                // time.
                String playStoreUri = "market://details?id=" + mContext.getPackageName();
                sLogger.debug("playStoreUri:{}", playStoreUri);
                Intent intentStore = new Intent(Intent.ACTION_VIEW);
                intentStore.setData(Uri.parse(playStoreUri));
                intentStore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intentStore);
                break;
            case ID_TTS_UPDATE:

                // Nothing to do without a voice model locale.
                if (mVoiceModel == null || mVoiceModel.getCurrentLocale() == null) {
                    break;
                }

                sLogger.debug("ID_TTS_UPDATE composable, previousCaller, caller = {} , {}, {}",
                        mLanguageSelectionComposable, mPreviousCallerActivity, caller);
                // Reuse the composable for the same caller; recreate it when the caller changes.
                if (mLanguageSelectionComposable == null || caller != mPreviousCallerActivity) {
                    mLanguageSelectionComposable = new LanguageSelectionComposable(caller);
                    mPreviousCallerActivity = caller;
                }
                // A new collector is built on each tap and looks up the voice for the model's
                // current locale. If no voice is found, nothing happens and the notification
                // stays.
                Voice voice = (new DefaultVoiceCollector(mContext)).getVoiceObject(mVoiceModel.getCurrentLocale());
                if (voice == null) {
                    break;
                }
                mLanguageSelectionComposable.selectVoice(voice,
                        new LanguageSelectionComposable.LanguageSelectListener() {

                            @Override
                            public void onSuccess() {
                                sLogger.debug("LanguageSelectListener.onSuccess()");
                                // Only success clears the ongoing TTS notification. Cancelling
                                // leaves it posted so the user can tap it again.
                                removeTtsUpdate();
                            }

                            @Override
                            public void onCancel() {
                                sLogger.debug("LanguageSelectListener.onCancel()");
                            }
                        }
                );
                break;
            default:
                break;
        }
    }

    private boolean isInitializationSucceeded() {
        // All three fields must be set by init. A null voice model alone disables everything, even
        // though getCurrentLocale could fall back to Locale.US.
        if (mContext == null || mNotificationManager == null || mVoiceModel == null) {
            return false;
        }
        return true;
    }

    private boolean isValidChannel(Context context) {
        if (context == null) {
            return false;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Below API 26 there are no channels, so the check passes. It also passes when the system
        // returns no notification manager.
        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notificationManager.getNotificationChannel(CHANNEL_ID);
            if (channel == null) {
                sLogger.error("isValidChannel() : channel not created. " + CHANNEL_ID);
            }
            return channel != null;
        }
        return true;
    }
}
