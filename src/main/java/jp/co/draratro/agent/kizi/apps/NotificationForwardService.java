/*
 * Collects notification entries delivered by start intents and hands them to the dialog model once
 * the dialog is idle and no summary info is playing. Each start command builds a ForwardInfo from
 * the intent extras and appends it to a queue. The title and message are either server-supplied
 * text localized to the utterance locale or defaults looked up by notify id. The queue is drained
 * at once when the dialog context is DIALOG_CONTEXT_DONE and NotificationService reports no
 * summary in progress. Otherwise it waits for a DIALOG_STATE_CHANGED or SUMMARY_INFO_FINISHED
 * event from the model event bus. Draining posts a delayed task to the main thread, then the
 * service stops itself.
 */
package jp.co.draratro.agent.kizi.apps;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.activities.SAgentActivity;
import jp.co.draratro.agent.client.apps.ApplicationComponent;
import jp.co.draratro.agent.client.apps.ApplicationController;
import jp.co.draratro.agent.client.apps.ClientApplication;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.DialogEvent;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.dialog.SummaryInfoEvent;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.kizi.model.dialog.KiziDialogModel;
import jp.co.draratro.agent.kizi.model.setting.KiziUserSettingModel;
import jp.co.draratro.agent.kizi.utils.NotificationUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationForwardService extends Service implements
        ApplicationComponent, ModelEventObserver {
    private ApplicationController mApplicationController;
    private KiziDialogModel mDialogModel;
    private KiziUserSettingModel mUserSettingModel;
    private final Logger mLogger = LoggerFactory.getLogger(NotificationForwardService.class);

    /**
     * Pending entries in arrival order; filled by onStartCommand and emptied front to back by the
     * task posted in addNotifyItems.
     */
    private List<ForwardInfo> mForwardInfoList;
    /**
     * Snapshot of NotificationService.isDuringSummaryInfo() taken on each start command; events do
     * not refresh it, so it stays as read until the next start.
     */
    private boolean mDuringSummaryInfo = false;

    public void onCreate() {
        mLogger.debug("onCreate()");
        super.onCreate();

        mForwardInfoList = new ArrayList<ForwardInfo>();

        // Registration returns the shared controller that supplies every model used below, so it
        // has to come before the getModel calls.
        mApplicationController = ((ClientApplication) getApplication()).register(this);
        NotificationUtil.getInstance().init(getApplicationContext(),
                (VoiceModel) mApplicationController.getModel(ModelType.VOICE));
        mDialogModel = (KiziDialogModel) mApplicationController.getModel(ModelType.DIALOG);
        mUserSettingModel = (KiziUserSettingModel) mApplicationController
                .getModel(ModelType.USER_SETTING);

        // Subscribes to dialog and summary events; onDestroy undoes this.
        ModelEventBus.register(this);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        mLogger.debug("onStartCommand()");
        // When the EULA/privacy confirmation flag is set, the agent activity is brought up;
        // FLAG_ACTIVITY_NEW_TASK is needed because a service has no task of its own to launch
        // into.
        if ((mUserSettingModel != null) && (mUserSettingModel.getConfirmationOfEulaAndPP())) {
            Intent agentIntent = new Intent();
            agentIntent.setClass(this, SAgentActivity.class);
            agentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(agentIntent);
        }

        mDuringSummaryInfo = NotificationService.isDuringSummaryInfo();

        // Title, message and URL stay null and the id stays 0 when the intent carries no extras.
        String title = null, massage = null, forward_url = null;
        int notifyId = 0;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // A missing NOTIFY_ID yields 0, which still queues an entry but never triggers the
            // immediate flush below.
            notifyId = bundle.getInt("NOTIFY_ID", 0);

            String serverTitle = bundle.getString("SERVER_TITLE", null);
            if (serverTitle != null) {
                title = NotificationUtil.getInstance().getLangTypeStringByUtteranceLocale(
                        serverTitle);
            } else {
                title = NotificationUtil.getInstance().getDefaultTitle(notifyId);
            }

            String serverMassage = bundle.getString("SERVER_MASSAGE", null);
            if (serverMassage != null) {
                massage = NotificationUtil.getInstance().getLangTypeStringByUtteranceLocale(
                        serverMassage);
            } else {
                massage = NotificationUtil.getInstance().getDefaultMassage(notifyId);
            }

            forward_url = bundle.getString("FORWARD_URL", null);
        }

        mLogger.debug("notifyId:{}", notifyId);

        // Entries are queued even with id 0; they go out with the next flush caused by a later
        // start or event.
        mForwardInfoList.add(new ForwardInfo(notifyId, title, massage, forward_url));

        // Example: id 5 arriving while the dialog is DONE and no summary runs is flushed and the
        // service stops; the same id during a summary stays queued until SUMMARY_INFO_FINISHED.
        if (notifyId != 0) {
            if ((mDialogModel.getDialogContextState() == DialogModel.DialogContextState.DIALOG_CONTEXT_DONE)
                    && (mDuringSummaryInfo == false)) {
                addNotifyItems();
                stopSelf();
            }
        }
        // Not sticky, so after a process kill the system does not recreate the service until a new
        // start request arrives.
        return Service.START_NOT_STICKY;
    }

    public void onDestroy() {
        mLogger.debug("onDestroy()");
        super.onDestroy();
        // Event delivery ends here, but a flush already posted to the main looper is not cancelled
        // and still runs.
        ModelEventBus.unregister(this);
    }

    /**
     * Start-only service; binding returns no interface.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onEvent(DialogEvent dialogEvent) {
        mLogger.debug("onEvent()");
        Preconditions.checkNotNull(dialogEvent);

        switch (dialogEvent.getEventType()) {
            case DIALOG_STATE_CHANGED: {
                // Dialog changes are ignored while the start-time snapshot says a summary is
                // playing; the summary-finished event covers that case.
                if (mDuringSummaryInfo) {
                    return;
                }

                if (mDialogModel.getDialogContextState() == DialogModel.DialogContextState.DIALOG_CONTEXT_DONE) {
                    addNotifyItems();
                    stopSelf();
                }

                return;
            }
        }
    }

    public void onEvent(SummaryInfoEvent summaryInfoEvent) {
        Preconditions.checkNotNull(summaryInfoEvent);

        switch (summaryInfoEvent) {
            // Flushes without checking the dialog context state.
            case SUMMARY_INFO_FINISHED: {
                addNotifyItems();
                stopSelf();

                return;
            }
        }
    }

    /**
     * Drains the queue half a second later on the main thread, passing each entry's id, title,
     * message and URL to the dialog model and removing it from the front until the list is empty;
     * entries added before the task runs go out with it.
     */
    public synchronized void addNotifyItems() {
        mLogger.debug("addNotifyItems()");

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                if (mForwardInfoList != null) {
                    while (mForwardInfoList.size() > 0) {
                        mDialogModel
                                .addNotifyItem(mForwardInfoList.get(0).getNotifyId(),
                                        mForwardInfoList.get(0).getTitle(),
                                        mForwardInfoList.get(0).getMessage(),
                                        mForwardInfoList.get(0).getmForwardUrl());
                        mForwardInfoList.remove(0);
                    }
                }
            }
        }, 500);
    }


    /**
     * Holds one forwarded notification as read from the start intent; fields are set once in the
     * constructor.
     */
    private class ForwardInfo {
        private String mTitle;
        private String mMessage;
        private String mForwardUrl;
        private int mNotifyId;

        private ForwardInfo(int notifyId, String title, String message, String forwardUrl) {
            mNotifyId = notifyId;
            mTitle = title;
            mMessage = message;
            mForwardUrl = forwardUrl;
        }

        public int getNotifyId() {
            return mNotifyId;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getMessage() {
            return mMessage;
        }

        public String getmForwardUrl() {
            return mForwardUrl;
        }
    }
}
