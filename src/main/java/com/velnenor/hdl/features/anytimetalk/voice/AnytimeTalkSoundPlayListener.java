package com.velnenor.hdl.features.anytimetalk.voice;

import android.support.annotation.NonNull;

import com.velnenor.hdl.features.anytimetalk.voice.sound.SoundType;

/**
 * Listener for sound play request.
 */

public interface AnytimeTalkSoundPlayListener {
    /**
     * Called when sound play is requested.
     * @param soundType SoundType
     */
    void onPlaySound(@NonNull SoundType soundType);

    /**
     * Called when sound stop is requested.
     * @param soundType SoundType
     */
    void onStopSound(@NonNull SoundType soundType);
}
