package com.velnenor.hostapp.xer10.features.anytimetalk;

import android.content.Context;
import android.media.AudioManager;

import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * Requests and releases transient audio focus on the voice-call stream. One listener object is
 * used for both calls, so the release matches the earlier request. Focus changes are only logged.
 */
class AnytimeTalkAudioFocus {
    private static final Class<AnytimeTalkAudioFocus> LOG_TAG = AnytimeTalkAudioFocus.class;
    private static final int TARGET_STREAM = AudioManager.STREAM_VOICE_CALL;

    /**
     * The same instance must reach abandonAudioFocus, because a different listener would leave the
     * focus held.
     */
    private final AudioManager.OnAudioFocusChangeListener mOnFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            HostAppLog.d(LOG_TAG, "onAudioFocusChange: " + String.valueOf(focusChange));
        }
    };
    private final AudioManager mAudioManager;

    AnytimeTalkAudioFocus(Context context) {
        mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }

    boolean requestAudioFocus() {
        // AUDIOFOCUS_GAIN_TRANSIENT asks for focus for a short time only. Any result other than
        // GRANTED counts as failure.
        int result = mAudioManager.requestAudioFocus(mOnFocusListener, TARGET_STREAM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        boolean isSuccess = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        HostAppLog.d(LOG_TAG, "requestAudioFocus: Done(" + String.valueOf(isSuccess) + ")");
        return isSuccess;
    }

    void abandonAudioFocus() {
        mAudioManager.abandonAudioFocus(mOnFocusListener);
        HostAppLog.d(LOG_TAG, "abandonAudioFocus: Done");
    }
}
