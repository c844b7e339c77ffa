/*
 * Keeps the last known music-playback flag and telephony call state, and pushes each change to the
 * registered listeners. The setters notify only when the new value differs from the stored one.
 * Call-state notifications carry both the previous and the new state, so listeners can react to
 * transitions. Listeners sit in a copy-on-write list, so adding or removing one during a
 * notification loop does not disturb that loop. CallStateType maps TelephonyManager constants to
 * enum values, and any other number becomes UNKNOWN.
 */
package com.velnenor.hostapp.xer10.externalstate;

import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import com.velnenor.hdl.core.utils.HostAppLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExternalStateObserverController {
    public static final String FEATURE_NAME = "hostapp_feature_external_state";
    private static final Class<ExternalStateObserverController> LOG_TAG = ExternalStateObserverController.class;
    private boolean mIsMusicPlaying = false;
    private CallStateType mTelephonyCallState = CallStateType.IDLE;

    public interface ExternalStateListener {

        void onMusicPlaying(boolean isPlaying);

        void onTelephonyCallStateChanged(@NonNull CallStateType beforeStatus, @NonNull CallStateType afterStatus);
    }

    /**
     * Registration refuses duplicates. Each notification loop iterates over a snapshot of this
     * list.
     */
    private List<ExternalStateListener> mExternalStateListeners = new CopyOnWriteArrayList<>();

    public ExternalStateObserverController() {
    }

    public void registerExternalStateListener(ExternalStateListener externalStateListener) {
        if (!mExternalStateListeners.contains(externalStateListener)) {
            mExternalStateListeners.add(externalStateListener);
        }
    }

    public void unregisterExternalStateListener(ExternalStateListener externalStateListener) {
        if (mExternalStateListeners.contains(externalStateListener)) {
            mExternalStateListeners.remove(externalStateListener);
        }
    }

    public boolean isMusicPlaying() {
        return mIsMusicPlaying;
    }

    public CallStateType getTelephonyCallState() {
        return mTelephonyCallState;
    }

    /**
     * CallStateType.get maps the RINGING constant to RINGING, so this is the same as comparing the
     * stored state with RINGING.
     */
    public boolean isRinging() {
        return mTelephonyCallState == CallStateType.get(TelephonyManager.CALL_STATE_RINGING);
    }

    public void setMusicPlaying(boolean isMusicPlaying) {
        if (mIsMusicPlaying != isMusicPlaying) {
            mIsMusicPlaying = isMusicPlaying;
            notifyMusicStateChanged();
        }
    }

    public void setTelephonyCallState(CallStateType telephonyCallState) {
        // The old state is saved before it is overwritten, so listeners receive both ends of the
        // transition, for example RINGING then OFFHOOK.
        if (mTelephonyCallState != telephonyCallState) {
            CallStateType beforeStatus = mTelephonyCallState;
            mTelephonyCallState = telephonyCallState;
            notifyTelephonyCallStateChanged(beforeStatus, mTelephonyCallState);
        }
    }

    private void notifyMusicStateChanged() {
        for (ExternalStateListener listener : mExternalStateListeners) {
            listener.onMusicPlaying(mIsMusicPlaying);
        }
    }

    private void notifyTelephonyCallStateChanged(CallStateType beforeStatus, CallStateType afterStatus) {
        for (ExternalStateListener listener : mExternalStateListeners) {
            listener.onTelephonyCallStateChanged(beforeStatus, afterStatus);
        }
    }

    public enum CallStateType {
        IDLE(TelephonyManager.CALL_STATE_IDLE),
        RINGING(TelephonyManager.CALL_STATE_RINGING),
        OFFHOOK(TelephonyManager.CALL_STATE_OFFHOOK),
        UNKNOWN(-1);

        private final int mType;

        CallStateType(final int type) {
            mType = type;
        }

        private int getValue() {
            return mType;
        }

        /**
         * Searches the four values in order. An unmatched code such as 5 is logged and mapped to
         * UNKNOWN. Passing -1 also returns UNKNOWN, but without the warning, because -1 is
         * UNKNOWN's own code.
         */
        public static CallStateType get(final int type) {
            for (CallStateType callStateType : values()) {
                if (callStateType.getValue() == type) {
                    return callStateType;
                }
            }
            HostAppLog.w(LOG_TAG, type + " is not attached nothing.");
            return UNKNOWN;
        }
    }
}
