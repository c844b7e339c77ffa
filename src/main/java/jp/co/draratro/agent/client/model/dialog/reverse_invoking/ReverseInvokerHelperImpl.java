/*
 * Answers reverse-invocation queries by gathering data from the app's models and Bluetooth manager
 * and handing back config, battery, music, news, notified-message and timing results. The
 * constructor pulls the security, notification, user-setting, news and voice models from the
 * provider once, and each query reads them later. The smart-alarm, music, message and timing
 * queries each run their work on a fresh single-thread executor, block on the future, unwrap the
 * parcelable result and shut the executor down in a finally block. The battery and news queries
 * run directly on the caller's thread.
 */
package jp.co.draratro.agent.client.model.dialog.reverse_invoking;

import android.content.Context;

import com.draratro.csx.sagent.client.aidl.GaSetResultParcelable;
import com.draratro.csx.sagent.client.aidl.MusicInfoParcelable;
import com.draratro.csx.sagent.client.aidl.NotifiedMsgListParcelable;
import com.draratro.csx.sagent.client.aidl.SmartAlarmSetResultParcelable;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerHelper;
import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.common.news.NewsData;
import com.draratro.csx.sagent.util.SAgentConfig;
import com.draratro.csx.sagent.util.battery.BatteryStatus;
import com.draratro.csx.sagent.util.communication.NotifiedMsgItem;
import com.draratro.csx.sagent.util.mplayer.MusicInfo;
import com.draratro.csx.sagent.util.smart_alarm.SmartAlarmSetResult;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.co.draratro.agent.client.audio.bt.BtManager;
import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.client.model.notification.NotificationType;
import jp.co.draratro.agent.client.model.notification.media.MediaMetadataNotificationObject;
import jp.co.draratro.agent.client.model.notification.media.MediaPlaybackStatusNotificationObject;
import jp.co.draratro.agent.client.model.recipe.communication.CommunicationMessageAnalyzer;
import jp.co.draratro.agent.client.model.recipe.mplayer.MplayerUtil;
import jp.co.draratro.agent.client.model.recipe.news.NewsModel;
import jp.co.draratro.agent.client.model.security.SecurityModel;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.service.SAgentGoogleAnalyticsManager;

/**
 * Implementation of ReverseInvokerHelper.
 */
public final class ReverseInvokerHelperImpl implements ReverseInvokerHelper {

    /**
     * Set once in the constructor and shared by all queries; none is reassigned.
     */
    private final SAgentConfig mSAgentConfig;
    private final SecurityModel mSecurityModel;
    private final NotificationModel mNotificationModel;
    private final UserSettingModel mUserSettingModel;
    private final NewsModel mNewsModel;
    private final VoiceModel mVoiceModel;
    private final BtManager mBtManager;
    private final Context mContext;

    /**
     * Constructor.
     *
     * @param context       Context.
     * @param config        SAgentConfig.
     * @param modelProvider {@link ModelProvider}.
     * @param btManager     {@link BtManager}.
     */
    public ReverseInvokerHelperImpl(Context context, SAgentConfig config, ModelProvider modelProvider,
                                    BtManager btManager) {
        // Each model cast assumes the provider returns the matching class for its type; otherwise
        // a ClassCastException ends construction.
        mContext = context;
        mSAgentConfig = config;
        mSecurityModel = (SecurityModel) modelProvider.getModel(ModelType.SECURITY);
        mNotificationModel = (NotificationModel) modelProvider.getModel(ModelType.NOTIFICATION);
        mUserSettingModel = (UserSettingModel) modelProvider.getModel(ModelType.USER_SETTING);
        mNewsModel = (NewsModel) modelProvider.getModel(ModelType.NEWS);
        mVoiceModel = (VoiceModel) modelProvider.getModel(ModelType.VOICE);
        mBtManager = btManager;
    }

    @Override
    public SAgentConfig getConfig() {
        return mSAgentConfig;
    }

    @Override
    public BatteryStatus getAccessoryBatteryStatus() throws InterruptedException {
        // Delegates directly to the Bluetooth manager on the caller's thread, without an executor.
        return mBtManager.getConnectedDeviceBatteryStatus();
    }

    @Override
    public SmartAlarmSetResult setSmartAlarm(long when) throws InterruptedException {
        // A new executor per call keeps calls independent; an InterruptedException from get below
        // is not caught and reaches the caller, while the finally block still shuts the executor
        // down.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<SmartAlarmSetResultParcelable> f = executor
                    .submit(new Callable<SmartAlarmSetResultParcelable>() {
                        @Override
                        public SmartAlarmSetResultParcelable call() throws Exception {
                            // The task always wraps SmartAlarmSetResult.SUCCESS, so a normal run
                            // returns SUCCESS.
                            return new SmartAlarmSetResultParcelable(SmartAlarmSetResult.SUCCESS);
                        }
                    });
            // Blocks until the task finishes; if the task throws, the ExecutionException is caught
            // and the method falls through to return null.
            SmartAlarmSetResultParcelable result = f.get();
            return (result != null) ? result.getSmartAlarmSetResult() : null;
        } catch (ExecutionException e) {
        } finally {
            // shutdownNow also interrupts the worker if the wait above ended early through
            // interruption.
            executor.shutdownNow();
        }
        return null;
    }

    @Override
    public MusicInfo getMusicInfo() throws InterruptedException {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<MusicInfoParcelable> f = executor.submit(new Callable<MusicInfoParcelable>() {
                @Override
                public MusicInfoParcelable call() throws Exception {
                    // On the worker thread, combines the notification-access flag with the last
                    // stored playback-state and metadata notifications; the casts assume the model
                    // keeps those types under these keys.
                    boolean isNotificationAccess = mSecurityModel.isNotificationAccess();
                    MediaPlaybackStatusNotificationObject statusRequest =
                            (MediaPlaybackStatusNotificationObject) mNotificationModel
                                    .getLastNotificationObject(NotificationType.MEDIA_PLAYBACK_STATE);
                    MediaMetadataNotificationObject metaRequest =
                            (MediaMetadataNotificationObject) mNotificationModel
                                    .getLastNotificationObject(NotificationType.MEDIA_METADATA);
                    MusicInfo information =
                            MplayerUtil.getMusicInfo(isNotificationAccess, metaRequest, statusRequest);
                    return new MusicInfoParcelable(information);
                }
            });
            // A null wrapper and a task failure both lead to a null MusicInfo.
            MusicInfoParcelable result = f.get();
            return (result != null) ? result.getMusicInfo() : null;
        } catch (ExecutionException e) {
        } finally {
            executor.shutdownNow();
        }
        return null;
    }

    @Override
    public String getSessionName() {
        // Always null here; no session name is provided.
        return null;
    }

    @Override
    public NewsData getNewsData() throws InterruptedException {
        // Runs on the caller's thread: the current voice locale and the stored news device id and
        // category list go straight to NewsModel.createNewsData, whose result is returned
        // unchanged.
        Locale currentLocale = mVoiceModel.getCurrentLocale();
        String apiKey = mUserSettingModel.getNewsDeviceId();
        List<String> categories = mUserSettingModel.getNewsCategoryList();

        return mNewsModel.createNewsData(currentLocale, apiKey, categories);
    }

    @Override
    public List<NotifiedMsgItem> getNotifiedMsgList() throws InterruptedException {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        List<NotifiedMsgItem> result;
        try {
            Future<NotifiedMsgListParcelable> f = executor.submit(new Callable<NotifiedMsgListParcelable>() {
                @Override
                public NotifiedMsgListParcelable call() throws Exception {
                    // Raw list from the model, handed to a fresh analyzer that turns it into
                    // NotifiedMsgItem entries.
                    List notifications
                            = mNotificationModel.getNotificationObjects(NotificationType.NOTIFICATION);
                    CommunicationMessageAnalyzer analyzer = new CommunicationMessageAnalyzer();
                    List<NotifiedMsgItem> list = analyzer.getMessageObjects(notifications);
                    return new NotifiedMsgListParcelable(list);
                }
            });
            NotifiedMsgListParcelable list = f.get();
            // Unlike the other queries, result is assigned on every path, so a failed task sets
            // null explicitly before the executor is shut down.
            result = (list != null) ? list.getNotifiedMsgItemList() : null;
        } catch (ExecutionException e) {
            result = null;
        } finally {
            executor.shutdownNow();
        }
        return result;
    }

    @Override
    public int setGAPerformanceValue(final String key, final String value) throws InterruptedException {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Starts at 0, so the caller sees 0 on task failure or a null wrapper, and 1 when the
        // update completes.
        int result = 0;
        try {
            Future<GaSetResultParcelable> f = executor.submit(new Callable<GaSetResultParcelable>() {
                @Override
                public GaSetResultParcelable call() throws Exception {
                    // Any runtime exception from the update surfaces as an ExecutionException at
                    // get, leaving result at 0.
                    updateGAPerformanceDataBase(key, value);
                    return new GaSetResultParcelable(1);
                }
            });
            GaSetResultParcelable ret = f.get();

            if (ret != null) {
                result = ret.getResult();
            }

        } catch (ExecutionException e) {
        } finally {
            executor.shutdownNow();
        }
        return result;
    }

    /**
     * The map sends each accepted key to the same name, acting as a filter on which keys are
     * stored. For example, key time_get_news_info with value 1500 stores 1500 under
     * time_get_news_info, while a key outside the six listed gets null from the map.
     */
    private void updateGAPerformanceDataBase(String key, String value) {
        // edit table by key and value.
        Map<String, String> keyDateBase = new HashMap<String, String>();
        keyDateBase.put("time_get_weather_info",
                "time_get_weather_info");
        keyDateBase.put("time_get_news_info",
                "time_get_news_info");
        keyDateBase.put("time_get_train_info",
                "time_get_train_info");
        keyDateBase.put("time_get_contact_info",
                "time_get_contact_info");
        keyDateBase.put("time_get_music_info",
                "time_get_music_info");
        keyDateBase.put("time_get_schedule_info",
                "time_get_schedule_info");

        String dataBaseName = keyDateBase.get(key);
        if (StringUtil.isNotEmpty(dataBaseName)) {
            long time = 0;
            try {
                // A value that is not a base-10 long, such as abc, 1.5 or null, throws
                // NumberFormatException and is stored as 0 rather than aborting.
                time = Long.parseLong(value);
            } catch (NumberFormatException e) {
                time = 0;
            }
            // Uses the context given to the constructor, not a per-call one.
            SAgentGoogleAnalyticsManager.storeProcessTime(mContext, dataBaseName, time);
        }
    }
}
