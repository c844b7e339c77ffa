/*
 * Relays requests from callers to at most one registered RequestEventListener. Each request method
 * calls the matching listener method and does nothing when no listener is registered. Registering
 * replaces any earlier listener, and unregistering clears the slot whatever listener is passed. A
 * RequestAudioFocusListener passed with a request is handed to the listener, which can report
 * whether focus was granted.
 */
package com.velnenor.hdl.features.anytimetalk.voice;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;

public class AnytimeTalkRequestController {
    public static final String NAME = "hostapp_feature_anytime_talk_voice";

    private RequestEventListener mRequestEventListener;

    public void registerRequestEventListener(@NonNull RequestEventListener requestEventListener) {
        // This replaces any previous listener; only the most recent one receives requests.
        mRequestEventListener = requestEventListener;
    }

    public void unregisterRequestEventListener(@NonNull RequestEventListener requestEventListener) {
        // The argument is not compared with the stored listener; the slot is cleared in every
        // case.
        mRequestEventListener = null;
    }

    public void requestOnlineSoundUpdate(@NonNull AvatarSound.Type soundType) {
        if (mRequestEventListener != null) {
            mRequestEventListener.onOnlineSoundUpdateRequest(soundType);
        }
    }

    public void requestGestureSoundUpdate(@NonNull AvatarSound.Type soundType) {
        if (mRequestEventListener != null) {
            mRequestEventListener.onGestureSoundUpdateRequest(soundType);
        }
    }

    public void requestOnlineUserReadout() {
        if (mRequestEventListener != null) {
            mRequestEventListener.onOnlineUserReadoutRequest();
        }
    }

    public void requestEnableFeatureBridge(boolean enabled) {
        if (mRequestEventListener != null) {
            mRequestEventListener.onEnableFeatureBridgeRequest(enabled);
        }
    }

    public void requestSetMyOnlineState(@NonNull OnlineState onlineState) {
        if (mRequestEventListener != null) {
            mRequestEventListener.onSetMyOnlineStateRequest(onlineState);
        }
    }

    public void requestStartTalk() {
        if (mRequestEventListener != null) {
            mRequestEventListener.onStartTalkRequest();
        }
    }

    public void requestStopTalk() {
        if (mRequestEventListener != null) {
            mRequestEventListener.onStopTalkRequest();
        }
    }

    /**
     * When no listener is registered, the focus listener is never called, so a caller waiting for
     * onRequestAudioFocusDone gets no answer.
     */
    public void requestAudioFocus(@Nullable RequestAudioFocusListener requestAudioFocusListener) {
        if (mRequestEventListener != null) {
            mRequestEventListener.onRequestAudioFocus(requestAudioFocusListener);
        }
    }

    public void abandonAudioFocus() {
        if (mRequestEventListener != null) {
            mRequestEventListener.onAbandonAudioFocus();
        }
    }

    public interface RequestEventListener {
        void onOnlineSoundUpdateRequest(@NonNull AvatarSound.Type soundType);

        void onGestureSoundUpdateRequest(@NonNull AvatarSound.Type soundType);

        void onOnlineUserReadoutRequest();

        void onEnableFeatureBridgeRequest(boolean enabled);

        void onSetMyOnlineStateRequest(@NonNull OnlineState onlineState);

        void onStartTalkRequest();

        void onStopTalkRequest();

        void onRequestAudioFocus(@Nullable RequestAudioFocusListener requestAudioFocusListener);

        void onAbandonAudioFocus();
    }

    public interface RequestAudioFocusListener {
        void onRequestAudioFocusDone(boolean granted);
    }
}
