/*
 * State used while a phone call is ringing or off-hook, holding the call state it was created in.
 * When the call returns to idle from RINGING or OFFHOOK, the user is set ONLINE again; going
 * off-hook or ringing from IDLE sets them OFFLINE. Other combinations are only logged as illegal.
 */
package com.velnenor.hostapp.xer10.features.anytimetalk.state;

import android.content.Context;
import android.support.annotation.NonNull;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xer10.externalstate.ExternalStateObserverController;

/**
 * <h> Description </h>
 * State for phone call activity.
 */
class AnytimeTalkConflictStateCall extends AnytimeTalkConflictState {

    private static final Class<AnytimeTalkConflictStateCall> LOG_TAG = AnytimeTalkConflictStateCall.class;

    /**
     * Fixed at construction; the factory creates this state only for RINGING or OFFHOOK.
     */
    private final ExternalStateObserverController.CallStateType mCallStateType;

    AnytimeTalkConflictStateCall(@NonNull final Context context,
                                 @NonNull final AnytimeTalkConflictStateRequestHandler requestHandler,
                                 @NonNull final ExternalStateObserverController.CallStateType callStateType) {
        super(context, StateType.CALL, requestHandler);
        mCallStateType = callStateType;
    }

    @Override
    public void onCallIdle() {
        super.onCallIdle();

        // Ending a ringing or answered call restores ONLINE; any other stored call state only logs
        // an illegal event.
        switch (mCallStateType) {
            case RINGING:
            case OFFHOOK:
                setOnlineState(OnlineState.ONLINE);
                break;
            default:
                HostAppLog.d(LOG_TAG, "onCallIdle: Illegal event");
        }
    }

    @Override
    public void onOffHook() {
        super.onOffHook();

        // Answering a call that was ringing sends no request; off-hook straight from IDLE sets the
        // user OFFLINE.
        switch (mCallStateType) {
            case RINGING:
                break;
            case IDLE:
                setOnlineState(OnlineState.OFFLINE);
                break;
            default:
                HostAppLog.d(LOG_TAG, "onOffHook: Illegal event");
        }
    }

    @Override
    public void onRinging() {
        super.onRinging();

        switch (mCallStateType) {
            // Only an IDLE snapshot reacts to ringing; a call that is already ringing or off-hook
            // just logs.
            case IDLE:
                setOnlineState(OnlineState.OFFLINE);
                break;
            default:
                HostAppLog.d(LOG_TAG, "onRinging: Illegal event");
        }
    }

    @Override
    public String toString() {
        return mStateType + "(" + mCallStateType + ")";
    }

}
