/*
 * Plays back the local user's own recorded speech, one clip at a time, on a single background
 * thread. play creates that executor when needed and queues a task that reuses or creates a player
 * through the SoundPlayerManager singleton. The wrapping listener takes audio focus when the
 * player is prepared and gives it back on completion, error or stop, then forwards each event to
 * the caller's listener if one was given. release queues a task that frees the player, then shuts
 * the executor down; the next play starts a new one.
 */
package com.velnenor.hdl.features.anytimetalk.voice.sound;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.voice.media.player.SoundPlayListener;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayerManager;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkRequestController;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This is the class for audio sound play in Self-play function.
 */
public class MyTalkRecordedSoundPlay {

    @NonNull
    private final AnytimeTalkRequestController mAnytimeTalkRequestController;

    /**
     * Player handle from SoundPlayerManager, where -1 means none. It is only read and written
     * inside executor tasks, so the single thread orders every access.
     */
    private int mPlayerId = -1;
    private ExecutorService mExecutorService;

    /**
     * Constructor
     *
     * @param anytimeTalkRequestController Anytime talk request controller object
     */
    public MyTalkRecordedSoundPlay(@NonNull AnytimeTalkRequestController
                                           anytimeTalkRequestController) {
        mAnytimeTalkRequestController = anytimeTalkRequestController;
    }

    /**
     * Plays a sound(Speech Data) that is recorded by current user.
     *
     * @param file              Sound file
     * @param soundPlayListener Self-play sound play listener
     */
    public synchronized void play(@NonNull final File file, @Nullable final SoundPlayListener
            soundPlayListener) {
        // Recreated after release, which shuts the executor down and nulls it.
        if (mExecutorService == null || mExecutorService.isShutdown()) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                SoundPlayListener listener = new SoundPlayListener() {
                    @Override
                    public void onPrepared(int playerId) {
                        // Focus is requested on prepare rather than on submit, so a clip that
                        // fails before preparing never takes focus.
                        mAnytimeTalkRequestController.requestAudioFocus(null);
                        if (soundPlayListener != null) {
                            soundPlayListener.onPrepared(playerId);
                        }
                    }

                    @Override
                    public void onStarted(int playerId) {
                        if (soundPlayListener != null) {
                            soundPlayListener.onStarted(playerId);
                        }
                    }

                    @Override
                    public void onCompletion(int playerId) {
                        mAnytimeTalkRequestController.abandonAudioFocus();
                        if (soundPlayListener != null) {
                            soundPlayListener.onCompletion(playerId);
                        }
                    }

                    @Override
                    public void onError(int playerId, int what, int extra) {
                        mAnytimeTalkRequestController.abandonAudioFocus();
                        if (soundPlayListener != null) {
                            soundPlayListener.onError(playerId, what, extra);
                        }
                    }

                    @Override
                    public void onStopped(int playerId) {
                        mAnytimeTalkRequestController.abandonAudioFocus();
                        if (soundPlayListener != null) {
                            soundPlayListener.onStopped(playerId);
                        }
                    }
                };
                SoundPlayerManager soundPlayerManager = SoundPlayerManager.getInstance();
                // An existing player is stopped first and then reused by passing its ID, so a new
                // clip replaces the one playing instead of overlapping it.
                if (soundPlayerManager.exists(mPlayerId)) {
                    soundPlayerManager.stop(mPlayerId);
                    mPlayerId = soundPlayerManager.play(mPlayerId, file, null, listener);
                } else {
                    mPlayerId = soundPlayerManager.play(file, null, listener);
                }
            }
        });
    }

    /**
     * Releases a SoundPlayer instance in Self-play function.
     */
    public synchronized void release() {
        if (mExecutorService != null) {
            // This task queues behind any pending play tasks, and shutdown still lets submitted
            // tasks run, so the player is freed after the last queued play.
            mExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    if (mPlayerId != -1) {
                        SoundPlayerManager soundPlayerManager = SoundPlayerManager.getInstance();
                        soundPlayerManager.release(mPlayerId);
                        mPlayerId = -1;
                    }
                }
            });
            mExecutorService.shutdown();
            mExecutorService = null;
        }
    }

}
