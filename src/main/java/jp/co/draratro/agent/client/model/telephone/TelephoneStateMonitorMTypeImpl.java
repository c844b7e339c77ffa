/*
 * Watches phone call state on Android 6 and earlier by registering a PhoneStateListener with
 * TelephonyManager inside the constructor, so monitoring starts as soon as the object exists. Each
 * callback turns the TelephonyManager call state into a TelephoneModel state and passes it to
 * setTelephoneState. That method posts the change event and records the hangup time on IDLE.
 * Monitoring goes on until close removes the listener.
 */
package jp.co.draratro.agent.client.model.telephone;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.google.common.base.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation class of TelephoneStateMonitor for M.
 * State of M is before Android Nougat (Android API 24).
 */
public class TelephoneStateMonitorMTypeImpl implements TelephoneStateMonitor {

    private final Logger mLogger = LoggerFactory.getLogger(TelephoneStateMonitorMTypeImpl.class);

    private final Context mContext;
    private final TelephoneModel mTelephoneModel;
    private final TelephonyManager mTelephonyManager;
    private final PhoneStateListener mPhoneStateListener;

    /**
     * Creates an instance of this class.
     * @param context context
     * @param telephoneModel telephone model
     */
    public TelephoneStateMonitorMTypeImpl(Context context, TelephoneModel telephoneModel) {
        mLogger.debug("ctor() enter");

        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(telephoneModel);

        mContext = context;
        mTelephoneModel = telephoneModel;

        // getSystemService returns Object, so Class.cast narrows it and throws ClassCastException
        // if the service is some other type.
        mTelephonyManager = TelephonyManager.class.cast(mContext.getSystemService(
                Context.TELEPHONY_SERVICE));

        // The listener is kept in a field because close must pass this same instance to turn its
        // callbacks off.
        mPhoneStateListener = new PhoneStateListenerImpl();
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        mLogger.debug("ctor() leave");
    }

    @Override
    public void close() {
        mLogger.debug("close() enter");
        // LISTEN_NONE with the same listener instance cancels its call-state subscription; no
        // events reach the model after this.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        mLogger.debug("close() leave");
    }

    /**
     * A non-static inner class, so callbacks can reach the outer model and logger directly.
     */
    private final class PhoneStateListenerImpl extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            mLogger.debug("PhoneStateListenerImpl#onCallStateChanged(number:{}) enter",
                    incomingNumber);
            // Repeating the model's current state does nothing in setTelephoneState, so a second
            // IDLE does not overwrite the saved hangup time. Values outside the three known states
            // are only logged, and the model keeps its previous state.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    mLogger.debug("PhoneStateListenerImpl#onCallStateChanged() callState:IDLE");
                    mTelephoneModel.setTelephoneState(TelephoneModel.TelephoneState.IDLE);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    mLogger.debug("PhoneStateListenerImpl#onCallStateChanged() callState:RINGING");
                    mTelephoneModel.setTelephoneState(TelephoneModel.TelephoneState.RINGING);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    mLogger.debug("PhoneStateListenerImpl#onCallStateChanged() callState:OFFHOOK");
                    mTelephoneModel.setTelephoneState(TelephoneModel.TelephoneState.OFF_HOOK);
                    break;
                default:
                    mLogger.debug("PhoneStateListenerImpl#onCallStateChanged() callState:invalid({})", state);
                    break;
            }
            mLogger.debug("PhoneStateListenerImpl#onCallStateChanged() leave");
        }
    }
}
