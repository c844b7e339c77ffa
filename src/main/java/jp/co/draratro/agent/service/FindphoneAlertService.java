/*
 * A started service that plays a phone-finding alert through PhoneAlert for at most 60 seconds.
 * Each non-null start intent is posted to the main-thread handler and dispatched by startIntent,
 * and only ACTION_START_ALERT begins an alert. While an alert runs, the service listens on
 * ModelEventBus, so a dialog change into the recognizing state ends both the alert and the
 * service. A local broadcast of ACTION_START_VIBRATE adds vibration to a running alert. The
 * mIsAlerting flag makes startAlert and stopAlert no-ops when repeated, and the delayed
 * mAlertStopper ends the alert and the service when time runs out.
 */
package jp.co.draratro.agent.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.activities.PhoneAlert;
import jp.co.draratro.agent.client.apps.ApplicationComponent;
import jp.co.draratro.agent.client.apps.ClientApplication;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.DialogEvent;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FindphoneAlertService extends Service implements ApplicationComponent, ModelEventObserver {

    public static final String ACTION_START_ALERT = "findphone.start";
    public static final String ACTION_STOP_ALERT = "findphone.stop";
    /**
     * This action arrives as a LocalBroadcastManager broadcast to FindPhoneReceiver, not through
     * onStartCommand.
     */
    public static final String ACTION_START_VIBRATE = "findphone.start.vibrate";

    private final Logger mLogger = LoggerFactory.getLogger(FindphoneAlertService.class);
    private Handler mHandler;

    private PhoneAlert mPhoneAlert = null;
    /**
     * True from startAlert until stopAlert. It makes repeated starts or stops do nothing, and
     * startVibrate acts only while it is set.
     */
    private boolean mIsAlerting = false;
    /**
     * The timeout runnable posted on mHandler, kept so that stopAlert can cancel it before it
     * fires.
     */
    private Runnable mAlertStopper = null;
    private DialogModel mDialogModel;
    private FindPhoneReceiver mFindPhoneReceiver;
    /**
     * effective alert time
     */
    private static final int ALERT_MAX_TIME = 60000;

    @Override
    public void onCreate() {
        mLogger.debug("onCreate is called.");
        mHandler = new Handler();

        if (mFindPhoneReceiver == null) {
            mFindPhoneReceiver = new FindPhoneReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_START_VIBRATE);
            LocalBroadcastManager.getInstance(this).registerReceiver(mFindPhoneReceiver, filter);
        }

        // Registers with the application first, then takes the dialog model that onEvent reads to
        // detect the recognizing state.
        mDialogModel = (DialogModel) ((ClientApplication) getApplication()).register(this).getModel(
                ModelType.DIALOG);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mLogger.debug("onStartCommand Received start id {} : {}", startId, intent);

        // The intent is null when the system restarts this START_STICKY service, so nothing is run
        // in that case.
        if (intent != null) {
            IntentRunner runner = new IntentRunner(intent, startId) {
                @Override
                public void run() {
                    startIntent(getIntent());
                }
            };
            // Posting defers startAlert to the looper of the handler created in onCreate, after
            // onStartCommand has returned.
            mHandler.post(runner);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mLogger.debug("onDestroy is called.");
        // Cancels the pending timer and the event bus registration before the receiver is torn
        // down.
        stopAlert();

        if (mFindPhoneReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mFindPhoneReceiver);
            mFindPhoneReceiver = null;
        }

        super.onDestroy();
    }

    public void startIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        mLogger.debug("intent action: {}", action);

        if (ACTION_START_ALERT.equals(action)) {
            startAlert();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void stopAlert() {
        if (!mIsAlerting) {
            return;
        }
        mIsAlerting = false;

        ModelEventBus.unregister(this);

        if (mAlertStopper != null) {
            mHandler.removeCallbacks(mAlertStopper);
            mAlertStopper = null;
        }
        // mPhoneAlert is non-null here, because startAlert creates it right after setting
        // mIsAlerting.
        mPhoneAlert.stop();
        // stop() released its player: the next alert makes a new one
        mPhoneAlert = null;
    }

    private void startAlert() {
        if (mIsAlerting) {
            return;
        }
        mIsAlerting = true;

        ModelEventBus.register(this);

        if (mPhoneAlert == null) {
            mPhoneAlert = new PhoneAlert(this);
        }

        mPhoneAlert.start();

        // Cancels any earlier timer so that only one timeout is pending at a time.
        if (mAlertStopper != null) {
            mHandler.removeCallbacks(mAlertStopper);
        }

        mAlertStopper = new Runnable() {

            @Override
            public void run() {
                mLogger.debug("Timer expired stopping alert.");
                stopAlert();
                // The service ends itself as well, and the stopAlert that onDestroy then calls
                // returns at once because the flag is already cleared.
                stopSelf();
            }
        };

        mHandler.postDelayed(mAlertStopper, ALERT_MAX_TIME);
    }

    private void startVibrate() {
        if (!mIsAlerting) {
            return;
        }
        if (mPhoneAlert == null) {
            return;
        }
        mPhoneAlert.startVibrate();
    }

    private abstract class IntentRunner implements Runnable {
        Intent intent;

        IntentRunner(Intent intent, int startId) {
            this.intent = intent;
        }

        public Intent getIntent() {
            return intent;
        }
    }

    private class FindPhoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            mLogger.debug("Received intent :{}", action);

            if (ACTION_START_VIBRATE.equals(action)) {
                startVibrate();
            }
        }
    }

    /**
     * Reached only while registered during an alert. Other event types fall through the switch and
     * do nothing.
     */
    public void onEvent(DialogEvent event) {
        Preconditions.checkNotNull(event);
        switch (event.getEventType()) {
            case DIALOG_STATE_CHANGED:
                if (mDialogModel.getDialogContextState() == DialogModel.DialogContextState.DIALOG_CONTEXT_RECOGNIZING) {
                    stopAlert();
                    stopSelf();
                }
        }
    }
}
