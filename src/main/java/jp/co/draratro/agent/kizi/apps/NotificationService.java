/*
 * Sticky service that turns model events into shown or removed notifications through
 * NotificationUtil and publishes whether summary info is playing. Service status, client update
 * and service notice events map to show or remove calls, and config events drive the TTS update
 * notice. Dialog state changes trigger the service condition checks, limited to once a day after
 * the EULA/privacy confirmation. Summary start and finish events set a static flag that
 * NotificationForwardService reads through isDuringSummaryInfo. The handlers rely on the models,
 * controller and notification helper that onCreate fills in, so events are only subscribed after
 * those are set.
 */
package jp.co.draratro.agent.kizi.apps;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.common.SAgentClientUpdate;
import com.draratro.csx.sagent.util.common.SAgentClientUpdateInfo;
import com.draratro.csx.sagent.util.common.ServiceInfo;
import com.draratro.csx.sagent.util.common.ServiceNotice;
import com.draratro.csx.sagent.util.common.ServiceStatus;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import jp.co.draratro.agent.client.activities.SAgentActivity;
import jp.co.draratro.agent.client.apps.ApplicationComponent;
import jp.co.draratro.agent.client.apps.ApplicationController;
import jp.co.draratro.agent.client.apps.ClientApplication;
import jp.co.draratro.agent.client.controller.ClientServiceConditionCheckController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.model.Accessory.AccessoryEvent;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.config.ConfigEvent;
import jp.co.draratro.agent.client.model.dialog.DialogEvent;
import jp.co.draratro.agent.client.model.dialog.SummaryInfoEvent;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;
import jp.co.draratro.agent.client.model.service_info.ServiceInfoEvent;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.kizi.model.dialog.KiziDialogModel;
import jp.co.draratro.agent.kizi.model.setting.KiziUserSettingModel;
import jp.co.draratro.agent.kizi.storage.SAgentPreference;
import jp.co.draratro.agent.kizi.utils.NotificationUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationService extends Service implements ApplicationComponent,
        ModelEventObserver {
    private ApplicationController mApplicationController;
    private KiziDialogModel mDialogModel;
    private KiziUserSettingModel mUserSettingModel;
    private ClientServiceConditionCheckController mServiceConditionCheckController;
    private NotificationUtil mNoticeUtil;
    private final Logger mLogger = LoggerFactory.getLogger(NotificationService.class);
    /**
     * Static so NotificationForwardService can read it without a reference to this service; only
     * summary events change it, and it is false until the first SUMMARY_INFO_STARTED.
     */
    private static boolean sDuringSummaryInfo;

    public NotificationService() {
        mLogger.debug("NotificationService()");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mLogger.debug("onCreate()");

        mApplicationController = ((ClientApplication) getApplication()).register(this);
        // onDestroy clears mNoticeUtil, so each new instance re-initializes the shared helper with
        // the current voice model.
        if (mNoticeUtil == null) {
            mNoticeUtil = NotificationUtil.getInstance();
            mNoticeUtil.init(getApplicationContext(),
                    (VoiceModel) mApplicationController.getModel(ModelType.VOICE));
        }

        mDialogModel = (KiziDialogModel) mApplicationController.getModel(ModelType.DIALOG);
        mUserSettingModel = (KiziUserSettingModel) mApplicationController
                .getModel(ModelType.USER_SETTING);
        mServiceConditionCheckController = (ClientServiceConditionCheckController) mApplicationController
                .getController(SAgentControllerFactory.ControllerType.SERVICE_CONDITION_CHECK);

        ModelEventBus.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mLogger.debug("onStartCommand()");

        // The TTS update notice is shown only when the start-up option has one of the launch bits
        // and also the must-update-TTS bit.
        if (needsNotificationStartUpApp(intent)) {
            if (hasOptionNotificationStartUpApp(intent, SAgentActivity.START_PARAM_MUST_UPDATE_TTS)) {
                mNoticeUtil.showTtsUpate(true);
            }
        }

        // Sticky, so the system recreates the service after a kill; a restart may pass a null
        // intent, which both option checks treat as no options.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        mLogger.debug("onDestroy()");

        super.onDestroy();

        ModelEventBus.unregister(this);

        mNoticeUtil = null;
    }

    public void onEvent(ServiceInfoEvent serviceInfoEvent) {
        Preconditions.checkNotNull(serviceInfoEvent);

        ServiceInfo serviceInfo = serviceInfoEvent.getServiceInfo();
        // Only a SERVICE_OUTAGE status shows a notification; any other status type removes the one
        // shown earlier.
        if (serviceInfo instanceof ServiceStatus) {
            mLogger.debug("onEvent(ServiceInfoEvent): ServiceInfo={}",
                    ((ServiceStatus) serviceInfo).getStatusType().name());

            if ((serviceInfo != null)
                    && (ServiceStatus.StatusType.SERVICE_OUTAGE
                    .equals(((ServiceStatus) serviceInfo).getStatusType()))) {
                mNoticeUtil.showServiceStatus((ServiceStatus) serviceInfo);
            } else {
                mNoticeUtil.removeServiceStatus();
            }
        } else if (serviceInfo instanceof SAgentClientUpdate) {
            mLogger.debug("onEvent(ServiceInfoEvent): SAgentClientUpdate");

            // An update is reported when at least one entry is not at LATEST_VERSION; an empty
            // list counts as no update and clears the notice.
            boolean hasUpdate = false;
            SAgentClientUpdate clientUpdate = (SAgentClientUpdate) serviceInfo;
            for (SAgentClientUpdateInfo info : clientUpdate.getUpdateList()) {
                if (info.getCompatibility() != SAgentClientUpdateInfo.ClientCompatibility.LATEST_VERSION) {
                    hasUpdate = true;
                    break;
                }
            }

            if (hasUpdate) {
                mNoticeUtil.showSAgentClientUpdate((SAgentClientUpdate) serviceInfo);
            } else {
                mNoticeUtil.removeClientUpdate();
            }

        } else if (serviceInfo instanceof ServiceNotice) {
            mLogger.debug("onEvent(ServiceInfoEvent): ServiceNotice");
            // Notices are shown on every event of this kind; this handler has no remove branch for
            // them.
            mNoticeUtil.showServiceNotice((ServiceNotice) serviceInfo);
        }
    }

    public void onEvent(ConfigEvent configEvent) {
        Preconditions.checkNotNull(configEvent);

        // READY clears the TTS notice; both download types show it with false, unlike the true
        // passed for a start-up request.
        switch (configEvent.getEventType()) {
            case READY:
                mNoticeUtil.removeTtsUpdate();
                break;
            case REQUEST_DOWNLOAD_NEW_DATA:
                mNoticeUtil.showTtsUpate(false);
                break;
            case MUST_DOWNLOAD_NEW_DATA:
                mNoticeUtil.showTtsUpate(false);
                break;
        }
    }

    public void onEvent(DialogEvent dialogEvent) {
        Preconditions.checkNotNull(dialogEvent);
        switch (dialogEvent.getEventType()) {
            case DIALOG_STATE_CHANGED: {
                // Every dialog state change asks, but the client update and notice checks run only
                // when canCheckServiceCondition allows, which limits them to once a day.
                if (canCheckServiceCondition()) {
                    mServiceConditionCheckController.checkClientUpdateInfo();
                    mServiceConditionCheckController.checkServiceNotice();
                }

                return;
            }
        }
    }

    public void onEvent(SummaryInfoEvent summaryInfoEvent) {
        Preconditions.checkNotNull(summaryInfoEvent);

        switch (summaryInfoEvent) {
            case SUMMARY_INFO_STARTED: {
                sDuringSummaryInfo = true;
                return;
            }

            case SUMMARY_INFO_FINISHED: {
                sDuringSummaryInfo = false;
                return;
            }
        }
    }

    /**
     * Only the headset-disconnected type is matched, and it is just logged; other types fall
     * through with no action.
     */
    public void onEvent(AccessoryEvent accessoryEvent) {
        Preconditions.checkNotNull(accessoryEvent);

        mLogger.debug("onEvent : AccessoryEvent={}",
                accessoryEvent.getEventType().name());

        switch (accessoryEvent.getEventType()) {
            case HEADSET_AUDIO_DISCONNECTED_BY_GOOGLE_NOW:
                mLogger.debug("onEvent : Nothing to do. FAQ website is closed");
                break;
        }
    }

    /**
     * Returns true at most once per day by comparing now with the stored last-check time and, on
     * success, storing now before returning, so a second call within the day returns false.
     * Example: stored 1,000 and now 86,401,000 give a difference of exactly 86,400,000, which
     * passes. Before the EULA confirmation it returns false and leaves the stored time untouched.
     */
    private boolean canCheckServiceCondition() {
        boolean isHandled = false;

        if (mUserSettingModel.getConfirmationOfEulaAndPP()) {
            final SAgentPreference preferences = getSAgentPreference();
                /* 前回チェックから1日以上経っているかチェックする */
            long milisecBefore = preferences
                    .getLongValue("service_check_time_key");
            long milisecNow = System.currentTimeMillis();
            long milisecDiff = milisecNow - milisecBefore;

            if (milisecDiff >= 86400000L) {
                isHandled = true;
                    /* チェック時刻をShared preferenceに保持しておく */
                preferences.setLongValue("service_check_time_key", milisecNow);
            }
        } else {
            mLogger.debug("OoBE is not finished!");
        }

        mLogger.debug("canCheckServiceCondition() return " + isHandled);
        return isHandled;
    }

    /**
     * Mask 3 accepts a value with either of the two lowest bits set, so options 1, 2 or 3 pass and
     * 4 alone does not; a null intent or missing extra gives 0 and false.
     */
    private boolean needsNotificationStartUpApp(Intent intent) {
        boolean isNeeded = false;
        if (intent != null) {
            final int options = intent.getIntExtra(
                    "jp.co.draratro.agent.client.activities.NOTIFY_START_UP_APP", 0);

            final int OPTION_NEEDED_FOR_LAUNCH = 3;
            if ((options & OPTION_NEEDED_FOR_LAUNCH) > 0) {
                isNeeded = true;
            }
        }

        return isNeeded;
    }

    /**
     * Tests the same extra against a caller-supplied bit mask; any overlapping bit makes it true,
     * and a null intent gives false.
     */
    private boolean hasOptionNotificationStartUpApp(Intent intent, final int notifyIdOption) {
        boolean hasOption = false;
        if (intent != null) {
            final int options = intent.getIntExtra(
                    "jp.co.draratro.agent.client.activities.NOTIFY_START_UP_APP", 0);

            if ((options & notifyIdOption) > 0) {
                hasOption = true;
            }
        }

        return hasOption;
    }

    /**
     * Builds a preference factory for this package and returns its SAgentPreference view, which
     * holds the persisted check time.
     */
    private SAgentPreference getSAgentPreference() {
        final String appPackage = getApplicationContext().getPackageName();
        final PreferenceFactory factory = PreferenceFactory.createFactory(getApplicationContext(),
                appPackage);
        return (SAgentPreference) factory.getPreference(SAgentPreference.class);
    }

    /**
     * Read by NotificationForwardService on each start command to decide whether to hold its
     * queue.
     */
    public static boolean isDuringSummaryInfo() {
        return sDuringSummaryInfo;
    }
}
