/*
 * Exposes a SmartEar agent as a binder service that only partner apps may use, and links those
 * apps to the device-side SmartEarBridge.ServiceSide. A client registers a listener with a
 * Bluetooth address, which connects ServiceSide, and unregisters it to disconnect. Client requests
 * arrive as Bundles in onClientEvent and become ServiceSide calls or recipe Events; most are
 * dropped unless the earpiece was last reported worn. ServiceSide calls back through the inner
 * SAgentEventListenerImpl, which records dialog and confirmation state for getSAgentEvent and
 * broadcasts state changes and battery queries to every registered listener. close detaches the
 * callback and must come after use ends.
 */
package jp.co.draratro.agent.service.smartear;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.draratro.csx.sagent.recipe.batterycheck.api.a2.BatteryCheckEvents;
import com.draratro.csx.sagent.recipe.clock.api.a2.ClockEvents;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.api.event.EventBuilder;
import com.draratro.csx.sagent.recipe.communication.api.a2.CommunicationEvents;
import com.draratro.csx.sagent.recipe.greeting.api.a2.GreetingEvents;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsEvents;
import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleEvents;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherEvents;
import com.draratro.csx.sagent.util.battery.BatteryStatus;
import com.draratro.csx.sagent.util.common.dialog_response.ConfirmResponseCommand;

import java.io.Closeable;
import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.draratro.agent.client.ISAgentListener;
import jp.co.draratro.agent.client.ISAgentService;
import jp.co.draratro.agent.client.audio.bt.BtBdAddress;
import jp.co.draratro.agent.recipe.summaryinfo.api.a2.SummaryInfoEvents;
import jp.co.draratro.agent.service.SAgentConstants.AccessoryStatus;
import jp.co.draratro.agent.service.SAgentConstants.ClientEvents;
import jp.co.draratro.agent.service.SAgentConstants.Confirmation;
import jp.co.draratro.agent.service.SAgentConstants.GreetingMessageFlags;
import jp.co.draratro.agent.service.SAgentConstants.SAgentEvents;
import jp.co.draratro.agent.service.SAgentGoogleAnalyticsManager;
import jp.co.draratro.agent.service.security.PartnerAppChecker;
import jp.co.draratro.agent.service.security.PkgCert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SmartEarのための実装
 *
 */
public final class SmartEarService extends ISAgentService.Stub implements Closeable {

    private final Logger mLogger = LoggerFactory.getLogger(this.getClass().getSimpleName());

    /**
     * Holds recipe Events that are started later instead of at once; only the greeting request
     * posts to it, and onClientEvent calls removeEvent on it before each event that passes the
     * wearing gate.
     */
    private final SmartEarEventDelayedExecution mEventDelayedExecution;
    private final Context mContext;
    private final SmartEarBridge.ServiceSide mSmartEarServiceSide;
    /**
     * RemoteCallbackList tracks the remote listeners and is the only source used for broadcasts;
     * the address map below is written here but never read by these methods.
     */
    private final RemoteCallbackList<ISAgentListener> mListenerList = new RemoteCallbackList<>();
    private final Map<ISAgentListener, BtBdAddress> mBdAddressMap = Collections.synchronizedMap(new HashMap<ISAgentListener, BtBdAddress>());
    private final SAgentEventListenerImpl mSAgentEventListener = new SAgentEventListenerImpl();
    /**
     * Wearing flag set only by TYPE_ACCESSORY_STATUS_CHANGED. While false, onClientEvent drops
     * every request except status changes, update checks and the analytics clear.
     */
    private boolean mSmartEarWearedOnEar;

    /**
     * コンストラクタ。
     *
     * @param context コンテキスト
     * @param smartEarServiceSide SmartEarServiceSide
     */
    public SmartEarService(Context context, SmartEarBridge.ServiceSide smartEarServiceSide) {
        mLogger.debug("ctor() enter");

        mContext = context;
        mSmartEarServiceSide = smartEarServiceSide;
        // Registering the callback here lets ServiceSide reach the listener from construction on;
        // close sets it back to null.
        mSmartEarServiceSide.setSAgentEventListener(mSAgentEventListener);
        mEventDelayedExecution = new SmartEarEventDelayedExecution(mSmartEarServiceSide);
        mSmartEarWearedOnEar = false;

        mLogger.debug("ctor() leave");
    }

    @Override
    public void close() {
        mLogger.debug("close() enter");
        // Shut down the delayed executor first so a pending Event is not started after the
        // callback below has been detached.
        mEventDelayedExecution.close();
        mSmartEarServiceSide.setSAgentEventListener(null);
        mLogger.debug("close() leave");
    }

    @Override
    public void registerSAgentListener(ISAgentListener listener, String bdAddress) throws RemoteException {
        mLogger.debug("registerSAgentListener({})", bdAddress);
        // Each public entry point checks the binder caller before touching any state, and throws
        // SecurityException for a non-partner package.
        if (!checkPartner()) {
            throw new SecurityException("Invalid application requests to register SAgent Service.");
        }
        try {
            BtBdAddress btBdAddress = BtBdAddress.parse(bdAddress);
            mBdAddressMap.put(listener, btBdAddress);
            // Clears the dialog and confirmation flags so getSAgentEvent does not report state
            // left over from an earlier connection.
            mSAgentEventListener.reset();
            mSmartEarServiceSide.connect(btBdAddress);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Invalid BD address", e);
        }
        // Registration happens only after connect returns, so broadcasts cannot reach this
        // listener before its device is connected.
        mListenerList.register(listener);
    }

    @Override
    public void unregisterSAgentListener(ISAgentListener listener) throws RemoteException {
        mLogger.debug("unregisterSAgentListener()");
        if (!checkPartner()) {
            throw new SecurityException("Invalid application requests to unregister SAgent Service.");
        }
        // Tells ServiceSide the earpiece is no longer worn before disconnecting;
        // mSmartEarWearedOnEar itself is left as it is.
        mSmartEarServiceSide.notifyWearingStates(false);
        mSmartEarServiceSide.disconnect();
        mBdAddressMap.remove(listener);
        mListenerList.unregister(listener);
    }

    @Override
    public void onClientEvent(Bundle data) {
        if (!checkPartner()) {
            throw new SecurityException("Invalid application requests onClientEvent().");
        }
        // Bundle.getInt returns 0 for a missing key, so a Bundle without event_type is handled as
        // type 0.
        int eventType = data.getInt("event_type");
        mLogger.debug("SAgentConstants.ClientEvents.EXTRA_EVENT_TYPE = {}", Integer.toString(eventType));
        // Clearing analytics data is handled before the wearing gate, so it works even when the
        // earpiece is not worn.
        if (ClientEvents.TYPE_CLEAR_GOOGLE_ANALYTICS_DATA == eventType) {
            SAgentGoogleAnalyticsManager.clearAllProcessTime(mContext);
            return;
        }

        // 装着状態とアップデートチェック以外は装着中のみ処理する
        if (ClientEvents.TYPE_ACCESSORY_STATUS_CHANGED != eventType &&
                ClientEvents.TYPE_CHECK_NEW_VERSION_AVAILABLE != eventType &&
                !mSmartEarWearedOnEar) {
            return;
        }

        // Called for every event that gets past the gate, including ones that fall into the
        // default branch.
        mEventDelayedExecution.removeEvent();

        switch (eventType) {
            case ClientEvents.TYPE_BATTERY_CHECK_RESPONSE: {
                int level = data.getInt("battery_level");
                int plugged = data.getInt("charger_connection");
                mLogger.debug("SAgentConstants.ClientEvents.EXTRA_BATTERY_LEVEL = {}", Integer.toString(level));
                mLogger.debug("SAgentConstants.ClientEvents.EXTRA_CHARGER_CONNECTION = {}", Integer.toString(plugged));

                BatteryStatus.Charging charging;
                // Level 100 or above counts as FULL whatever the charger says; for example level
                // 100 with plugged 0 gives FULL and NONE, while level 80 with plugged 1 gives
                // CHARGING and AC.
                if (100 <= level) {
                    charging = BatteryStatus.Charging.FULL;
                } else if (plugged != 0) {
                    charging = BatteryStatus.Charging.CHARGING;
                } else {
                    charging = BatteryStatus.Charging.NOT_CHARGING;
                }
                BatteryStatus.Plugged pluggedPower;
                // Any nonzero charger_connection is mapped to AC; the scale passed on is fixed at
                // 100.
                if (plugged != 0) {
                    pluggedPower = BatteryStatus.Plugged.AC;
                } else {
                    pluggedPower = BatteryStatus.Plugged.NONE;
                }
                BatteryStatus batteryStatus = new BatteryStatus(level, 100, charging, pluggedPower);
                mSmartEarServiceSide.notifyBatteryStatus(batteryStatus);
                break;
            }
            case ClientEvents.TYPE_ACCESSORY_STATUS_CHANGED: {
                int status = data.getInt("accessory_status");
                // Status values other than READY and NOT_READY leave both the flag and ServiceSide
                // untouched.
                if (status == AccessoryStatus.READY) {
                    mSmartEarWearedOnEar = true;
                    mSmartEarServiceSide.notifyWearingStates(true);
                } else if (status == AccessoryStatus.NOT_READY) {
                    mSmartEarWearedOnEar = false;
                    mSmartEarServiceSide.notifyWearingStates(false);
                }
                break;
            }
            case ClientEvents.TYPE_GREETING_REQUEST: {
                int morningMessageMode = data.getInt("greeting_message_flags");
                boolean isForceRead = data.getBoolean("greeting_message_force_read");
                mLogger.debug("SAgentConstants.ClientEvents.EXTRA_GREETING_MESSAGE_FLAGS = {}", Integer.toString(morningMessageMode));
                // With -1 every bit is set, so each test below passes; a request with flags 0
                // therefore builds an Event with all nine summary options.
                if (morningMessageMode == 0) {
                    // フラグ指定なしは全項目
                    morningMessageMode = -1;
                }
                EventBuilder builder = new EventBuilder(SummaryInfoEvents.SUMMARY_INFO_MAIN_TYPE);

                // Each test needs all bits of the flag to be present, and options are appended in
                // the fixed order greeting begin, time, battery, missed call, SMS, calendar,
                // weather, news, greeting end.
                if ((morningMessageMode & GreetingMessageFlags.GREETING_AT_BEGIN) == GreetingMessageFlags.GREETING_AT_BEGIN) {
                    builder.appendOption(GreetingEvents.SUMMARY_INFO_GREETING_BEGIN_TYPE, "SUMMARY_INFO_ON");
                }
                if ((morningMessageMode & GreetingMessageFlags.TIME) == GreetingMessageFlags.TIME) {
                    builder.appendOption(ClockEvents.SUMMARY_INFO_CLOCK_DATE_TIME_TYPE, "SUMMARY_INFO_ON");
                }
                if ((morningMessageMode & GreetingMessageFlags.BATTERY_LEVEL) == GreetingMessageFlags.BATTERY_LEVEL) {
                    builder.appendOption(BatteryCheckEvents.SUMMARY_INFO_BATTERY_CHECK_TYPE, "SUMMARY_INFO_ON");
                }
                if ((morningMessageMode & GreetingMessageFlags.GREETING_MISSED_CALL) == GreetingMessageFlags.GREETING_MISSED_CALL) {
                    builder.appendOption(CommunicationEvents.SUMMARY_INFO_CHECK_MISSED_CALL_TYPE, "SUMMARY_INFO_ON");
                }
                if ((morningMessageMode & GreetingMessageFlags.GREETING_MISSED_SMS) == GreetingMessageFlags.GREETING_MISSED_SMS) {
                    builder.appendOption(CommunicationEvents.SUMMARY_INFO_READ_SMS_TYPE, "SUMMARY_INFO_ON");
                }
                if ((morningMessageMode & GreetingMessageFlags.CALENDAR_EVENT) == GreetingMessageFlags.CALENDAR_EVENT) {
                    builder.appendOption(ScheduleEvents.SUMMARY_INFO_READ_TYPE, "SUMMARY_INFO_ON");
                }
                if ((morningMessageMode & GreetingMessageFlags.WEATHER) == GreetingMessageFlags.WEATHER) {
                    builder.appendOption(WeatherEvents.WEATHER_CHECK_TYPE, "SUMMARY_INFO_ON");
                }
                if ((morningMessageMode & GreetingMessageFlags.GREETING_NEWS) == GreetingMessageFlags.GREETING_NEWS) {
                    builder.appendOption(NewsEvents.SUMMARY_INFO_NEWS_TYPE, "SUMMARY_INFO_ON");
                }
                if ((morningMessageMode & GreetingMessageFlags.GREETING_AT_END) == GreetingMessageFlags.GREETING_AT_END) {
                    builder.appendOption(GreetingEvents.SUMMARY_INFO_GREETING_END_TYPE, "SUMMARY_INFO_ON");
                }
                if (isForceRead) {
                    builder.appendOption(SummaryInfoEvents.SUMMARY_INFO_FORCE_READ_TYPE, "SUMMARY_INFO_ON");
                }
                Event event = builder.build();
                // A forced read starts at once, while a normal greeting waits 1000 ms in the
                // delayed executor, where the next event that passes the gate reaches removeEvent
                // first.
                if (isForceRead) {
                    mSmartEarServiceSide.startEvent(event);
                } else {
                    mEventDelayedExecution.postEvent(event, 1000L);
                }
                break;
            }
            case ClientEvents.TYPE_START_VOICE_COMMAND_REQUEST: {
                boolean isOobeMode = data.getBoolean("is_oobe_mode");
                // The is_oobe_mode flag is passed to ServiceSide unchanged; a missing key reads as
                // false.
                mSmartEarServiceSide.startDialog(isOobeMode);
                break;
            }
            case ClientEvents.TYPE_CANCEL_VOICE_COMMAND_REQUEST: {
                mSmartEarServiceSide.cancelDialog();
                break;
            }
            case ClientEvents.TYPE_CONFIRMATION_REACTION: {
                int reaction = data.getInt("reaction");
                // Any reaction value other than POSITIVE or NEGATIVE, including a missing key read
                // as 0, is answered as Neutral.
                ConfirmResponseCommand confirmResponseCommand = ConfirmResponseCommand.Neutral;
                if (reaction == Confirmation.POSITIVE) {
                    confirmResponseCommand = ConfirmResponseCommand.Positive;
                } else if (reaction == Confirmation.NEGATIVE) {
                    confirmResponseCommand = ConfirmResponseCommand.Negative;
                }
                mSmartEarServiceSide.respondToConfirmation(confirmResponseCommand);
                break;
            }
            case ClientEvents.TYPE_READ_NEXT_CALENDAR_EVENT: {
                // Starts at once with no options and never goes through the delayed executor.
                mSmartEarServiceSide.startEvent(new EventBuilder(ScheduleEvents.READ_NEXT_CALENDAR_EVENT_TYPE).build());
                break;
            }
            case ClientEvents.TYPE_SEND_SMS: {
                final String messagePhoneNumber = data.getString("phone_number");
                // A missing user_confirm reads as false, so the SMS event is built with
                // EVENT_VALUE_OFF for its confirm key.
                final boolean shouldConfirmMessageToSend = data.getBoolean("user_confirm");
                mSmartEarServiceSide.startEvent(new EventBuilder(CommunicationEvents.MESSAGE_SEND_SMS_TYPE)
                        .appendOption(CommunicationEvents.PHONE_NUMBER_KEY, messagePhoneNumber)
                        .appendOption(CommunicationEvents.MESSAGE_SEND_SMS_CONFIRM_KEY, (shouldConfirmMessageToSend ? CommunicationEvents.EVENT_VALUE_ON : CommunicationEvents.EVENT_VALUE_OFF)).build());
                break;
            }
            case ClientEvents.TYPE_MESSAGE_REPLY: {
                // The reply Event carries no options of its own.
                mSmartEarServiceSide.startEvent(new EventBuilder(CommunicationEvents.NOTIFIED_MESSAGE_REPLY_TYPE).build());
                break;
            }
            case ClientEvents.TYPE_MAKE_CALL: {
                // 電話発信
                final String phoneNumber = data.getString("phone_number");
                // Same pattern as the SMS case: a phone number option plus an ON or OFF confirm
                // option, started at once.
                final boolean shouldConfirmCallingToSend = data.getBoolean("user_confirm");
                mSmartEarServiceSide.startEvent(new EventBuilder(CommunicationEvents.PHONE_CALL_TYPE)
                        .appendOption(CommunicationEvents.PHONE_NUMBER_KEY, phoneNumber)
                        .appendOption(CommunicationEvents.PHONE_CALL_CONFIRM_KEY, shouldConfirmCallingToSend
                                ? CommunicationEvents.EVENT_VALUE_ON : CommunicationEvents.EVENT_VALUE_OFF).build());
                break;
            }
            case ClientEvents.TYPE_CHECK_NEW_VERSION_AVAILABLE: {
                // クライアントアップデートチェック
                mSmartEarServiceSide.checkClientUpdate();
                break;
            }
            default:
                // 処理なし
                break;
        }
    }

    @Override
    public Bundle getSAgentEvent(int type) {
        mLogger.debug("getSAgentEvent(type:{}) enter", type);
        if (!checkPartner()) {
            throw new SecurityException("Invalid application requests getSAgentEvent().");
        }
        boolean isActive = false;
        // Only the two interaction types are looked up; any other type is answered with is_active
        // 0.
        if (type == SAgentEvents.TYPE_VOICE_INTERACTION_STATE_CHANGED) {
            isActive = mSAgentEventListener.isDialogInProgress();
        } else if (type == SAgentEvents.TYPE_CONFIRMATION_INTERACTION_STATE_CHANGED) {
            isActive = mSAgentEventListener.isConfirmationInProgress();
        }
        Bundle responseBundle = new Bundle();
        // The state is sent as an int, 1 or 0, under the same is_active key used in the broadcasts
        // from replyInteractionState.
        responseBundle.putInt("is_active", isActive ? 1 : 0);
        mLogger.debug("getSAgentEvent() leave SAgentEvents.EXTRA_IS_ACTIVE:{}", responseBundle.getInt("is_active"));
        return responseBundle;
    }

    /**
     * パートナーアプリチェック。
     *
     * @return {@code true}パートナー／{@code false}非パートナー
     */
    private boolean checkPartner() {
        // getCallingUid gives the uid of the process making the current binder call, so the check
        // follows whichever app called the public method.
        String pkg = PkgCert.getPackageNameFromUid(mContext, getCallingUid());
        // Any package that PartnerAppChecker rejects is logged and refused.
        if (!PartnerAppChecker.checkPartner(mContext, pkg)) {
            mLogger.debug("利用元アプリはパートナーアプリではない。pkg={}", pkg);
            return false;
        }
        return true;
    }


    /**
     * 現在のインタラクション状態の返答。
     *
     * @param type イベントタイプ
     * @param isActive インタラクション状態。
     */
    private void replyInteractionState(int type, boolean isActive) {
        // beginBroadcast and finishBroadcast must be paired, with only getBroadcastItem calls
        // between them; each listener gets its own Bundle carrying the event type and a 1 or 0
        // state.
        int i, len = mListenerList.beginBroadcast();
        for (i = 0; i < len; ++i) {
            try {
                Bundle data = new Bundle();
                data.putInt("command_type", type);
                data.putInt("is_active", isActive ? 1 : 0);
                mListenerList.getBroadcastItem(i).onSAgentEvent(data);
                mLogger.debug("replyInteractionState(type:{} isActive:{}) i:{}", type, isActive, i);
            } catch (RemoteException re) {
                // A RemoteException from one listener is only logged, so the loop goes on to the
                // remaining listeners.
                mLogger.warn("replyInteractionState() i:{} exception:{}", i, re);
            }
        }
        mListenerList.finishBroadcast();
    }

    /**
     * バッテリー残量の問い合わせを行う。
     */
    private void remainBettryRequest() {
        // Asks every registered client for its battery state; onClientEvent's
        // TYPE_BATTERY_CHECK_RESPONSE case is where battery data from a client is handed to
        // ServiceSide.
        int i, len = mListenerList.beginBroadcast();
        for (i = 0; i < len; ++i) {
            try {
                Bundle data = new Bundle();
                data.putInt("command_type", SAgentEvents.TYPE_BATTERY_CHECK_REQUEST);
                mListenerList.getBroadcastItem(i).onSAgentEvent(data);
                mLogger.debug("remainBettryRequest() i:{}", i);
            } catch (RemoteException re) {
                // As in replyInteractionState, a failing listener is logged and skipped so the
                // broadcast still reaches the rest.
                mLogger.warn("remainBettryRequest() i:{} exception:{}", i, re);
            }
        }
        mListenerList.finishBroadcast();
    }

    /**
     * イベントリスナーの実装
     */
    private final class SAgentEventListenerImpl implements SmartEarBridge.ServiceSide.SAgentEventListener {

        /**
         * Last dialog and confirmation states reported by ServiceSide, read by getSAgentEvent and
         * cleared by reset on each registration.
         */
        private boolean mIsDialogInProgress;
        private boolean mIsConfirmationInProgress;

        /**
         * コンストラクタ
         */
        private SAgentEventListenerImpl() {
            mLogger.debug("SAgentEventListenerImpl#ctor() enter");
            mLogger.debug("SAgentEventListenerImpl#ctor() leave");
        }

        /**
         * Called from registerSAgentListener just before connect, so both flags start as false for
         * a new device connection.
         */
        public void reset() {
            mLogger.debug("SAgentEventListenerImpl#reset() enter");
            mIsDialogInProgress = false;
            mIsConfirmationInProgress = false;
            mLogger.debug("SAgentEventListenerImpl#reset() leave");
        }

        public boolean isDialogInProgress() {
            return mIsDialogInProgress;
        }
        public boolean isConfirmationInProgress() {
            return mIsConfirmationInProgress;
        }

        @Override
        public void onDialogStateChanged(boolean isDialogInProgress) {
            mLogger.debug("SAgentEventListenerImpl#onDialogStateChanged(isDialogInProgress:{}) enter", isDialogInProgress);
            // The flag is stored before the broadcast, so a client that calls getSAgentEvent while
            // handling the broadcast reads the new value.
            mIsDialogInProgress = isDialogInProgress;
            replyInteractionState(SAgentEvents.TYPE_VOICE_INTERACTION_STATE_CHANGED, isDialogInProgress);
            mLogger.debug("SAgentEventListenerImpl#onDialogStateChanged() leave");
        }

        @Override
        public void onConfirmationStateChanged(boolean isConfirmationInProgress) {
            mLogger.debug("SAgentEventListenerImpl#onConfirmationStateChanged(isConfirmationInProgress:{}) enter", isConfirmationInProgress);
            // Same order as the dialog case: store the flag, then broadcast it under the
            // confirmation event type.
            mIsConfirmationInProgress = isConfirmationInProgress;
            replyInteractionState(SAgentEvents.TYPE_CONFIRMATION_INTERACTION_STATE_CHANGED, isConfirmationInProgress);
            mLogger.debug("SAgentEventListenerImpl#onConfirmationStateChanged() leave");
        }

        @Override
        public void onQueryBatteryStatus() {
            mLogger.debug("SAgentEventListenerImpl#onQueryBatteryStatus() enter");
            // ServiceSide's battery query is turned into a broadcast request to every registered
            // client.
            remainBettryRequest();
            mLogger.debug("SAgentEventListenerImpl#onQueryBatteryStatus() leave");
        }

    }
}
