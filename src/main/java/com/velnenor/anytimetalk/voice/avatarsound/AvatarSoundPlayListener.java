/*
 * Wraps an optional SoundPlayListener, logging each callback and forwarding it when a listener was
 * given. On completion and on error it also releases the player with that id in
 * SoundPlayerManager, after forwarding. The prepared, started and stopped callbacks only forward,
 * so a stopped player stays held until something else releases it.
 */
package com.velnenor.anytimetalk.voice.avatarsound;

import com.velnenor.anytimetalk.voice.media.player.SoundPlayListener;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayerManager;
import com.velnenor.anytimetalk.voice.util.Log;

public class AvatarSoundPlayListener implements SoundPlayListener {
    private static final String LOG_TAG = AvatarSoundPlayListener.class.getSimpleName();

    private final SoundPlayListener mListener;

    /**
     * Constructor
     *
     * @param listener The sound play listener.
     */
    public AvatarSoundPlayListener(SoundPlayListener listener) {
        mListener = listener;
    }

    @Override
    public void onPrepared(int id) {
        Log.d(LOG_TAG, "onPrepared: playerId=" + id);
        if (mListener != null) {
            mListener.onPrepared(id);
        }
    }

    @Override
    public void onStarted(int id) {
        Log.d(LOG_TAG, "onStarted: playerId=" + id);
        if (mListener != null) {
            mListener.onStarted(id);
        }
    }

    @Override
    public void onCompletion(int id) {
        Log.d(LOG_TAG, "onCompletion: playerId=" + id);
        if (mListener != null) {
            mListener.onCompletion(id);
        }
        // The release comes after forwarding, so the wrapped listener is told before the player
        // goes away; AvatarSoundPlayer's subclass then drops the id from its list.
        SoundPlayerManager.getInstance().release(id);
    }

    @Override
    public void onError(int id, int what, int extra) {
        Log.d(LOG_TAG, "onError: playerId=" + id + ", what=" + what + ", extra=" + extra);
        if (mListener != null) {
            mListener.onError(id, what, extra);
        }
        SoundPlayerManager.getInstance().release(id);
    }

    @Override
    public void onStopped(int id) {
        Log.d(LOG_TAG, "onStopped: playerId=" + id);
        if (mListener != null) {
            mListener.onStopped(id);
        }
    }
}
