/*
 * State used when no call, music or talk activity is present. It only reacts to call events by
 * setting the user OFFLINE.
 */
package com.velnenor.hostapp.xer10.features.anytimetalk.state;

import android.content.Context;
import android.support.annotation.NonNull;

import com.velnenor.anytimetalk.voice.app.OnlineState;

/**
 * <h> Description </h>
 * State for idle state.
 */
class AnytimeTalkConflictStateIdle extends AnytimeTalkConflictState {

    private static final Class<AnytimeTalkConflictStateIdle> LOG_TAG = AnytimeTalkConflictStateIdle.class;

    AnytimeTalkConflictStateIdle(@NonNull final Context context,
                                 @NonNull final AnytimeTalkConflictStateRequestHandler requestHandler) {
        super(context, StateType.IDLE, requestHandler);
    }

    @Override
    public void onOffHook() {
        super.onOffHook();

        // Any call activity from idle takes the user offline; talk and SCO are not touched here.
        setOnlineState(OnlineState.OFFLINE);
    }

    @Override
    public void onRinging() {
        super.onRinging();

        setOnlineState(OnlineState.OFFLINE);
    }

    @Override
    public String toString() {
        return mStateType.name();
    }
}
