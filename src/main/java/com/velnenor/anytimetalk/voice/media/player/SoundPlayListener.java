package com.velnenor.anytimetalk.voice.media.player;

/**
 * Playback events of a sound player, each tagged with the player's id.
 */
public interface SoundPlayListener {
    void onPrepared(int id);

    void onStarted(int id);

    void onCompletion(int id);

    void onStopped(int id);

    void onError(int id, int what, int extra);
}
