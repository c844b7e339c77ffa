package com.velnenor.hostapp.xer10.util;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

public class AudioUtils {

    /**
     * Return whether audio is currently being played.
     *
     * @param context
     * @return true if music is being played.
     */
    public static boolean isMusicPlaying(Context context) {
        return getAudioManager(context).isMusicActive();
    }

    /**
     * Dispatch a media key press (down and up) to the system.
     *
     * @param context application context.
     */
    public static void sendMediaKeyEvent(Context context, int keyCode) {
        AudioManager audioManager = getAudioManager(context);

        KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
        // Down is sent before up, so receivers see one complete press of the key rather than a key
        // left held or a lone release.
        audioManager.dispatchMediaKeyEvent(keyEventDown);
        audioManager.dispatchMediaKeyEvent(keyEventUp);
    }

    private static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

}
