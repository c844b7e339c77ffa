package com.velnenor.hostapp.xer10.features.anytimetalk.state;

import android.support.annotation.NonNull;

import com.velnenor.anytimetalk.voice.app.OnlineState;

/**
 * States send talk and online-status changes through this interface. A state without a handler
 * sends nothing.
 */
public interface AnytimeTalkConflictStateRequestHandler {
    /**
     * Notifies state request to start to talk.
     */
    void startTalkRequest();

    /**
     * Notifies state request to stop to talk.
     */
    void stopTalkRequest();

    /**
     * Notifies state request to sets the user profile's online state.
     * @param onlineState The online state to be set.
     */
    void setOnlineStateRequest(@NonNull final OnlineState onlineState);
}
