/*
 * Collects usage statistics from an accessory and turns them into persistent daily counters and
 * background analytics reports. enable() registers this object as the analytics provider, starts a
 * handler thread whose AnalyticsHandler receives init, basic-report, daily-report and finish
 * messages, and subscribes listeners to the accessory controller, the current accessory, the
 * connection controller and the gesture controller; disable() reverses these steps. Listener
 * callbacks turn connection transitions, nod and swing gestures, accessory pairing and connection,
 * crash responses and user action codes (wearing, unwearing, voice key presses) into ReportData
 * updates. Timed events opened by simpleTimeEventStart are held in mEvents under a counter handle,
 * and simpleTimeEventEnd sends the elapsed milliseconds as a basic report. enable() must run
 * first: before it, and again after disable(), mEvents and mAnalyticsHandler are null.
 */
package com.velnenor.hostapp.xer10.features.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryListener;
import com.velnenor.hdl.core.accessory.AccessoryMessageListener;
import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xer10.analytics.AnalyticsHandler;
import com.velnenor.hostapp.xer10.analytics.Xea10AnalyticsController;
import com.velnenor.hostapp.xer10.analytics.Xea10AnalyticsProvider;
import com.velnenor.hostapp.xer10.analytics.data.ReportData;
import com.velnenor.hostapp.xer10.commands.Command;
import com.velnenor.hostapp.xer10.commands.GetLastCrashReasonResponse;
import com.velnenor.hostapp.xer10.commands.UserActionEvent;
import com.velnenor.hostapp.xer10.connection.ConnectionController;
import com.velnenor.hostapp.xer10.gesture.GestureController;
import com.velnenor.hostapp.xer10.gesture.GestureListener;
import com.velnenor.hostapp.xer10.settings.LongPressSettings;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class Xea10AnalyticsFeatureBridge implements
        AccessoryFeatureBridge,
        Xea10AnalyticsProvider {

    /**
     * Class object passed to HostAppLog as the log tag.
     */
    private static final Class<Xea10AnalyticsFeatureBridge> LOG_TAG = Xea10AnalyticsFeatureBridge.class;

    /**
     * Action codes matched against UserActionEvent.getActionCode() in handleUserActionEvent; any
     * other code is ignored.
     */
    private static final int ACTION_VOICE_KEY_SHORT_PRESS = 0x4070;
    private static final int ACTION_VOICE_KEY_LONG_PRESS = 0X4071;
    private static final int ACTION_UN_WEARING = 0x4075;
    private static final int ACTION_WEARING = 0x4076;

    private ConnectionController mConnectionController;
    private GestureController mGestureController;
    private AccessoryController mAccessoryController;

    private Context mContext;

    private Xea10AnalyticsController mController;

    /**
     * Open timed events keyed by the handle that simpleTimeEventStart returns; the map exists only
     * between enable() and disable(), so timed-event calls outside that window throw
     * NullPointerException.
     */
    private HashMap<Long, EventData> mEvents;
    /**
     * Next handle to give out; it starts at 0 and grows by one on each start call, so handles are
     * not reused within one object.
     */
    private long mSimpleTimeEventKeyCode;

    private HandlerThread mAnalyticsHandlerThread;
    /**
     * Posts messages to the analytics thread; it is null before enable() and after disable().
     */
    private Handler mAnalyticsHandler;

    /**
     * Wall-clock milliseconds of the last wearing event, or 0 while no wearing period is open;
     * onUnwearing treats 0 as nothing to report.
     */
    private long mWearingTime;

    /**
     * Only stores collaborators; no listener is registered and no thread starts until enable().
     */
    public Xea10AnalyticsFeatureBridge(
            AccessoryController accessoryController,
            Xea10AnalyticsController xea10AnalyticsController,
            ConnectionController connectionController,
            GestureController gestureController,
            Context context) {
        mController = xea10AnalyticsController;
        mContext = context;
        mAccessoryController = accessoryController;
        mConnectionController = connectionController;
        mGestureController = gestureController;
    }

    @Override
    public void enable() {
        // register to analytics controller.
        mController.setProvider(this);

        // create handler thread for event analytics handler.
        mAnalyticsHandlerThread = new HandlerThread("analytics_handler_thread");
        // The thread must be started before getLooper() can supply the looper that
        // AnalyticsHandler runs on.
        mAnalyticsHandlerThread.start();
        mAnalyticsHandler = new AnalyticsHandler(
                mContext, mAnalyticsHandlerThread.getLooper());

        // INIT is queued first, so the handler processes it before any report message posted later
        // to the same queue.
        mAnalyticsHandler.sendMessage(
                mAnalyticsHandler.obtainMessage(AnalyticsHandler.ANALYTICS_HANDLER_EVENT_INIT));

        // Register listeners.
        mAccessoryController.registerAccessoryListener(mAccessoryListener);
        // The accessory that is current at enable time gets the listeners; onNewAccessory moves
        // them when a different accessory appears.
        mAccessoryController.getLastAccessory().registerConnectionStateListener(mAccessoryStateListener);

        mAccessoryController.getLastAccessory().registerMessageListener(mMessageListener);
        mConnectionController.registerConnectionChangedListener(mConnectionStateChangeListener);
        mGestureController.registerGestureListener(mGestureListener);
        mEvents = new HashMap<Long, EventData>();
    }

    @Override
    public void disable() {
        // stop handler thread for event analytics handler.
        mAnalyticsHandler.sendMessage(
                mAnalyticsHandler.obtainMessage(AnalyticsHandler.ANALYTICS_HANDLER_EVENT_FINISH));
        // From here on, sendBasicReport and sendDailyReport dereference null until enable() runs
        // again.
        mAnalyticsHandler = null;
        // quitSafely lets the already queued FINISH message and any earlier messages run before
        // the looper stops.
        mAnalyticsHandlerThread.quitSafely();

        // Remove listeners.
        mAccessoryController.unregisterAccessoryListener(mAccessoryListener);
        // onNewAccessory has already moved the listeners to the latest accessory, so removing them
        // from getLastAccessory() matches where they were registered.
        mAccessoryController.getLastAccessory().unregisterConnectionStateListener(mAccessoryStateListener);
        mAccessoryController.getLastAccessory().unregisterMessageListener(mMessageListener);
        mConnectionController.unregisterConnectionChangedListener(mConnectionStateChangeListener);
        mGestureController.unregisterGestureListener(mGestureListener);
        mEvents.clear();
        mEvents = null;
    }

    @Override
    public void sendBasicReport(int key, long value) {
        // The key travels as arg1 and the duration as obj (a boxed Long); arg2 is fixed at 0.
        mAnalyticsHandler.sendMessage(
                mAnalyticsHandler.obtainMessage(
                        AnalyticsHandler.ANALYTICS_HANDLER_EVENT_BASIC_REPORT,
                        key,
                        0,
                        value));
    }

    @Override
    public void sendDailyReport() {
        mAnalyticsHandler.sendMessage(
                mAnalyticsHandler.obtainMessage(AnalyticsHandler.ANALYTICS_HANDLER_EVENT_DAILY_REPORT));
    }

    @Override
    public synchronized long simpleTimeEventStart(Xea10AnalyticsController.ReportType reportType, int keyCode) {
        // Returns the current counter and then advances it, so the first call returns 0 and the
        // second returns 1.
        long retVal = mSimpleTimeEventKeyCode;
        mSimpleTimeEventKeyCode++;

        EventData eventData = new EventData();
        eventData.mReportType = reportType;
        eventData.mEventType = keyCode;
        // mValue holds the start time in milliseconds.
        eventData.mValue = System.currentTimeMillis();
        mEvents.put(retVal, eventData);
        return retVal;
    }

    @Override
    public synchronized void simpleTimeEventEnd(long keyCode) {
        if (mEvents.containsKey(keyCode)) {
            EventData eventData = mEvents.get(keyCode);
            // Elapsed milliseconds; for example, a start of 10000 and a current time of 12500 give
            // 2500, which becomes the report value for mEventType.
            long duration = System.currentTimeMillis() - eventData.mValue;

            if (null != eventData) {
                // Events are reported only when the start time and the duration are both positive;
                // if the clock moved backwards, the event is dropped without a report.
                if (0 < eventData.mValue && 0 < duration) {
                    if (eventData.mReportType == Xea10AnalyticsController.ReportType.BASIC) {
                        sendBasicReport(eventData.mEventType, duration);
                    } else if (eventData.mReportType == Xea10AnalyticsController.ReportType.DAILY) {

                    }
                }
            }
            // The entry is removed whether or not it was reported, so each handle can end only
            // once.
            mEvents.remove(keyCode);

        } else {
            // Unknown handles, including ones already ended or cancelled, are only logged.
            HostAppLog.e(LOG_TAG, "Requested key code is not found.");
        }
    }

    @Override
    public synchronized void simpleTimeEventCancel(long keyCode) {
        // Cancel drops the event without reporting it; unknown handles are ignored without a log.
        if (mEvents.containsKey(keyCode)) {
            mEvents.remove(keyCode);
        }
    }

    private void onUpdateConnectionState(
            ConnectionController.ConnectionState prevFeatureState,
            ConnectionController.ConnectionState newFeatureState) {

        // Counts edges only: leaving DISCONNECTED for any state counts one connect, and entering
        // DISCONNECTED from any other state counts one disconnect, so changes between two
        // non-disconnected states add nothing.
        if (prevFeatureState == ConnectionController.ConnectionState.DISCONNECTED) {
            if (newFeatureState != ConnectionController.ConnectionState.DISCONNECTED) {
                ReportData.incrementDailyBluetoothConnectCount(mContext);
            }
        } else if (newFeatureState == ConnectionController.ConnectionState.DISCONNECTED) {
            ReportData.incrementDailyBluetoothDisconnectCount(mContext);
        }
    }

    /**
     * Nod and swing gestures feed the same daily gesture counter.
     */
    private void onNodGestureDetected() {
        ReportData.incrementDailyGestureDetectedCount(mContext);
    }

    private void onSwingGestureDetected() {
        ReportData.incrementDailyGestureDetectedCount(mContext);
    }

    private void handleLastCrashReasonResponse(final GetLastCrashReasonResponse response) {
        // A crash is counted only when the response both succeeded and reports a crash.
        if ((true == response.isSucceed()) && (true == response.isCrashed())) {
            ReportData.incrementDailyDeviceCrashCount(mContext);
        }
    }

    private void onShortPressed() {
        // A short press counts once as a voice command and once as a short press.
        ReportData.incrementDailyVoiceCommandCount(mContext); // short press recognized.
        ReportData.incrementDailyShortPressCount(mContext);
    }

    private void onLongPressed() {
        // for long press, count each voice command contained in the shortcut command.
        LongPressSettings settings = new LongPressSettings(mContext);
        LongPressSettings.LongPressShortcutCommands command = settings.getShortcutCommand();

        // Each listed voice command adds one voice command count. The long press itself
        // counts once, whatever the list holds.
        List<LongPressSettings.AbstractCommand> commandList = command.getAsList();
        for (LongPressSettings.AbstractCommand item : commandList) {
            switch (item.getCommandId()) {
                case LongPressSettings.COMMAND_SAGENT_VOICE_COMMAND:
                case LongPressSettings.COMMAND_OTHER_VOICE_COMMAND:
                    ReportData.incrementDailyVoiceCommandCount(mContext);
                    break;
                default:
                    break;
            }
        }
        ReportData.incrementDailyLongPressCount(mContext);
    }

    private void onWearing() {
        // A second wearing event without an unwearing event in between restarts the period from
        // the newer time.
        mWearingTime = System.currentTimeMillis();
    }

    private void onUnwearing() {
        // Unwearing without an open wearing period counts nothing, but the reset below still runs.
        if (mWearingTime > 0) {
            ReportData.incrementDailyUnwearingCount(mContext);

            long duration = System.currentTimeMillis() - mWearingTime;
            if (duration > 0) {
                ReportData.addDailyWearingTime(mContext, duration);

                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                // Wearing from 1000000 to 1600000 ms gives a duration of 600000 and a midpoint of
                // 1300000; switching to the default zone after setting the time makes the calendar
                // fields read that midpoint in local time.
                calendar.setTimeInMillis(mWearingTime + (duration / 2)); // calculate middle point of duration.
                calendar.setTimeZone(TimeZone.getDefault());
                ReportData.incrementDailyWearingTimingCount(mContext, calendar);
            }
        }
        // Closing the period means a repeated unwearing event without a new wearing event reports
        // nothing.
        mWearingTime = 0;
    }

    private final ConnectionController.ConnectionStateChangeListener mConnectionStateChangeListener =
            new ConnectionController.ConnectionStateChangeListener() {
                @Override
                public void onConnectionStateChange(ConnectionController.ConnectionState from,
                                                    ConnectionController.ConnectionState to) {
                    onUpdateConnectionState(from, to);
                }
            };

    private final GestureListener mGestureListener = new GestureListener() {
        @Override
        public void onGestureDetected(GestureController.OperationType operationType,
                                      GestureController.GestureType gestureType,
                                      GestureController.GestureType subGestureType) {
            // The operation type and sub-gesture are ignored; only NOD and SWING are counted.
            switch (gestureType) {
                case NOD:
                    onNodGestureDetected();
                    break;
                case SWING:
                    onSwingGestureDetected();
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onGestureDetectionStateChanged(GestureController.OperationType operationType) {

        }
    };

    private final AccessoryListener mAccessoryListener = new AccessoryListener() {
        @Override
        public void onNewAccessory(Accessory accessory) {
            // Delegates to the outer class's public method of the same name.
            Xea10AnalyticsFeatureBridge.this.onNewAccessory(accessory);
        }
    };

    private final AccessoryConnectionStateListener mAccessoryStateListener = new AccessoryConnectionStateListener() {
        @Override
        public void onAccessoryConnected() {
            Xea10AnalyticsFeatureBridge.this.onAccessoryConnected();
        }

        @Override
        public void onAccessoryDisconnected() {
            // We don't need this state. do nothing here.
        }
    };

    /**
     * Moves both listeners from the accessory that getLastAccessory() returns to the new
     * accessory, then records the new name and counts one pairing.
     */
    public void onNewAccessory(Accessory accessory) {
        Accessory oldAccessory = mAccessoryController.getLastAccessory();
        oldAccessory.unregisterConnectionStateListener(mAccessoryStateListener);
        accessory.registerConnectionStateListener(mAccessoryStateListener);

        oldAccessory.unregisterMessageListener(mMessageListener);
        accessory.registerMessageListener(mMessageListener);

        ReportData.setDailyAccessoryConnectDeviceName(mContext, accessory.getName());
        ReportData.incrementDailyAccessoryPairingCount(mContext);
    }

    /**
     * The device name is recorded again on every connect, so the daily report holds the most
     * recently connected name.
     */
    public void onAccessoryConnected() {
        Accessory accessory = mAccessoryController.getLastAccessory();
        ReportData.setDailyAccessoryConnectDeviceName(mContext, accessory.getName());
        ReportData.incrementDailyAccessoryConnectCount(mContext);
    }

    /**
     * Dispatches on the command type; the casts depend on each type value belonging to the
     * matching command class, and all other types are ignored.
     */
    private final AccessoryMessageListener mMessageListener = new AccessoryMessageListener<Command>() {
        @Override
        public void onMessageReceived(Command command) {
            switch (command.getType()) {
                case USER_ACTION_EVENT:
                    handleUserActionEvent((UserActionEvent) command);
                    break;
                case GET_LAST_CRASH_REASON_RESPONSE:
                    handleLastCrashReasonResponse((GetLastCrashReasonResponse) command);
                    break;
                default:
                    break;
            }
        }

        private void handleUserActionEvent(final UserActionEvent actionEvent) {
            switch (actionEvent.getActionCode()) {
                case ACTION_UN_WEARING:
                    onUnwearing();
                    break;
                case ACTION_WEARING:
                    onWearing();
                    break;
                case ACTION_VOICE_KEY_LONG_PRESS:
                    onLongPressed();
                    break;
                case ACTION_VOICE_KEY_SHORT_PRESS:
                    onShortPressed();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * One open timed event: the report type, the event type passed on as the report key, and the
     * start time in milliseconds.
     */
    private static class EventData {
        Xea10AnalyticsController.ReportType mReportType;
        int mEventType;
        long mValue;
    }
}
