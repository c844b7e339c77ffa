/*
 * Holds transient, duck-allowed audio focus on the voice-call stream and tracks whether it is
 * currently held, so repeated requests or abandons do nothing. requestAudioFocus and
 * abandonAudioFocus are synchronized on the instance and share mIsFocused. The system listener
 * calls abandonAudioFocus on a permanent loss, so the flag drops without the caller asking.
 */
package com.velnenor.hdl.features.anytimetalk.voice.sound;

import android.content.Context;
import android.media.AudioManager;

import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * Registers an audio focus listener to ensure sound effect audio focus request.
 */
public class AudioFocus {

    private static final Class<AudioFocus> LOG_TAG = AudioFocus.class;
    private static final int TARGET_STREAM = AudioManager.STREAM_VOICE_CALL;

    private final AudioManager mAudioManager;
    /**
     * True only between a granted request and the next abandon; both methods check it to skip
     * repeated calls.
     */
    private boolean mIsFocused = false;

    private final AudioManager.OnAudioFocusChangeListener mOnFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Transient losses are ignored, so focus still counts as held; only a permanent loss
            // releases it.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                abandonAudioFocus();
            }
        }
    };

    /**
     * Constructor
     *
     * @param context The context
     */
    public AudioFocus(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Register audio focus
     */
    public synchronized boolean requestAudioFocus() {
        HostAppLog.d(LOG_TAG, "requestAudioFocus");

        if (!mIsFocused) {
            // Only a GRANTED result sets the flag; a delayed or failed result leaves it false, and
            // the method then returns false.
            if (mAudioManager.requestAudioFocus(mOnFocusListener, TARGET_STREAM, AudioManager
                    .AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mIsFocused = true;
                HostAppLog.d(LOG_TAG, "requestAudioFocus : Succeeded");
            }
        }
        return mIsFocused;
    }

    /**
     * Unregister audio focus
     */
    public synchronized void abandonAudioFocus() {
        HostAppLog.d(LOG_TAG, "abandonAudioFocus");

        if (mIsFocused) {
            mAudioManager.abandonAudioFocus(mOnFocusListener);
            mIsFocused = false;
            HostAppLog.d(LOG_TAG, "abandonAudioFocus : Succeeded");
        }
    }

}
