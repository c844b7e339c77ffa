/*
 * Watches phone call state on Android 7 and later with a BroadcastReceiver for
 * ACTION_PHONE_STATE_CHANGED, registered inside the constructor. On each broadcast it ignores the
 * intent's extras and asks TelephonyManager for the current call state. It then maps that state
 * onto TelephoneModel through setTelephoneState, which posts the change event and saves the hangup
 * time on IDLE. close unregisters the receiver, and monitoring ends there.
 */
package jp.co.draratro.agent.client.model.telephone;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.google.common.base.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation class of TelephoneStateMonitor for N.
 * State of N is after Android Nougat (Android API 24).
 *
 * TelephoneStateMonitor in N is set BroadcastReceiver
 * instead of PhoneStateListener.
 */
public class TelephoneStateMonitorNTypeImpl implements TelephoneStateMonitor {

    private final Logger mLogger = LoggerFactory.getLogger(TelephoneStateMonitorNTypeImpl.class);

    private final Context mContext;
    private final TelephoneModel mTelephoneModel;
    /**
     * Used only inside onReceive to read the live call state.
     */
    private final TelephonyManager mTelephonyManager;
    private final BroadcastReceiver mPhoneStateReceiver;

    /**
     * Creates an instance of this class.
     * @param context context
     * @param telephoneModel telephone model
     */
    public TelephoneStateMonitorNTypeImpl(Context context, TelephoneModel telephoneModel) {
        mLogger.debug("ctor() enter");

        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(telephoneModel);

        mContext = context;
        mTelephoneModel = telephoneModel;

        mTelephonyManager = TelephonyManager.class.cast(mContext.getSystemService(
                Context.TELEPHONY_SERVICE));

        // Stored so that close can unregister this exact receiver instance.
        mPhoneStateReceiver = new PhoneStateReceiverImpl();
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Passing READ_PHONE_STATE as the broadcast permission means only broadcasts whose sender
        // holds that permission are delivered. The null scheduler makes onReceive run on the main
        // thread.
        mContext.registerReceiver(mPhoneStateReceiver, filter, Manifest.permission.READ_PHONE_STATE, null);

        mLogger.debug("ctor() leave");
    }

    /**
     * Stops monitoring by unregistering the receiver.
     */
    @Override
    public void close() {
        mLogger.debug("close() enter");
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered, so close may be called only once per monitor.
        mContext.unregisterReceiver(mPhoneStateReceiver);
        mLogger.debug("close() leave");
    }

    /**
     * BroadcastReceiver for monitoring telephony.
     */
    private final class PhoneStateReceiverImpl extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mLogger.debug("PhoneStateReceiver#onReceive({}) enter", intent.getAction());
            // The state is read when the broadcast is delivered. If the phone has moved on since
            // it was sent, the newer state is reported. Only the action is used from the intent,
            // and only for logging.
            final int callState = mTelephonyManager.getCallState();
            // The mapping matches the listener-based monitor. States already held by the model are
            // ignored there, and unknown values are only logged.
            switch (callState) {
                case TelephonyManager.CALL_STATE_IDLE:
                    mLogger.debug("PhoneStateReceiver#onReceive() callState:IDLE");
                    mTelephoneModel.setTelephoneState(TelephoneModel.TelephoneState.IDLE);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    mLogger.debug("PhoneStateReceiver#onReceive() callState:RINGING");
                    mTelephoneModel.setTelephoneState(TelephoneModel.TelephoneState.RINGING);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    mLogger.debug("PhoneStateReceiver#onReceive() callState:OFF_HOOK");
                    mTelephoneModel.setTelephoneState(TelephoneModel.TelephoneState.OFF_HOOK);
                    break;
                default:
                    mLogger.debug("PhoneStateReceiver#onReceive() callState:invalid({})", callState);
                    break;
            }
            mLogger.debug("PhoneStateReceiver#onReceive() leave");
        }
    }
}
