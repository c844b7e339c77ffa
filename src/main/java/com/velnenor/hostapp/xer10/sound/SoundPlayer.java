/*
 * Plays one raw sound resource at a time through a MediaPlayer while holding transient audio
 * focus. Each startPlay overload funnels into the three-argument version, which stores the
 * callback, releases any previous player, requests focus and, only if focus is granted, builds and
 * starts a new player in playSound. Completion, playback error, load failure and full focus loss
 * all end in releasePlayer, which is followed by the matching CallBack method. The last
 * PlayCommand is kept for needsStopSco and getPlayCommand.
 */
package com.velnenor.hostapp.xer10.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.velnenor.hdl.core.utils.HostAppLog;

import java.io.IOException;

public class SoundPlayer {
    private static final Class<SoundPlayer> LOG_TAG = SoundPlayer.class;
    private MediaPlayer mMediaPlayer;
    private Context mContext;
    private int mStreamType = AudioManager.STREAM_MUSIC;
    /**
     * Guards the player, callback and command. Java monitors are reentrant, so the nested
     * startPlay, playSound and releasePlayer calls that each lock it again do not block.
     */
    private Object mLock = new Object();
    private CallBack mCallback = null;
    private SoundController.PlayCommand mPlayCommand = null;

    /**
     * Only a permanent loss stops playback; transient losses and ducking requests leave the player
     * running.
     */
    private final AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(final int focusChange) {
            synchronized (mLock) {
                HostAppLog.d(LOG_TAG, "onAudioFocusChange focusChange:" + focusChange);
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    releasePlayer();
                    if (mCallback != null) {
                        mCallback.onError(SoundPlayer.this);
                    }
                }
            }
        }
    };

    static public interface CallBack {
        public void onError(SoundPlayer soundPlayer);
        public void onPlayComplete(SoundPlayer soundPlayer);
    }

    public SoundPlayer(Context context) {
        mContext = context;
    }

    /**
     * Reflects the command from the last PlayCommand-based start; the int overloads never clear
     * it.
     */
    public boolean needsStopSco() {
        return mPlayCommand != null && mPlayCommand.needsStopSco();
    }

    public boolean startPlay(int resourceId, int streamType) {
        synchronized (mLock) {
            mCallback = null;
            return startPlay(resourceId, streamType, null);
        }
    }

    public boolean startPlay(SoundController.PlayCommand playCommand, CallBack callback) {
        synchronized (mLock) {
            mCallback = null;
            // Kept after playback ends, so getPlayCommand and needsStopSco report the last command
            // until another one replaces it.
            mPlayCommand = playCommand;
            return startPlay(playCommand.getResourceId(), playCommand.getmStreamType(), callback);
        }
    }

    public boolean startPlay(int resourceId, int streamType, CallBack callback) {
        synchronized (mLock) {
            // Stored before the zero check, so a rejected resource id still replaces the earlier
            // callback.
            mCallback = callback;
            if (resourceId == 0) {
                return false;
            }
            mStreamType = streamType;

            if (mMediaPlayer != null) {
                releasePlayer();
            }
            AudioManager manager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            // Transient focus that allows ducking: other audio may keep playing at a lower volume
            // while the sound plays.
            int ret = manager.requestAudioFocus(mOnAudioFocusChangeListener, mStreamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
            HostAppLog.d(LOG_TAG, "startPlaySound requestAudioFocus ret:" + ret);
            // True means playback was attempted; a resource that fails to load is reported through
            // onError, not through this result.
            if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                playSound(resourceId, streamType);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Stops without releasing the player or abandoning focus; both happen at the next startPlay, a
     * playback error or a focus loss.
     */
    public void stop() {
        synchronized (mLock) {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        }
    }

    /**
     * play sound file
     * @param resourceId resource id for sound file
     * @param streamType stream type that use to play sound file
     */
    private void playSound(int resourceId, int streamType) {
        HostAppLog.d(LOG_TAG, "playSound()");

        synchronized (mLock) {
            // The descriptor addresses the resource inside the package by offset and length, and
            // try-with-resources closes it once the player is prepared or loading fails.
            try (AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(resourceId);) {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                mMediaPlayer.setAudioStreamType(streamType);
                mMediaPlayer.prepare();
                mMediaPlayer.seekTo(0);
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        HostAppLog.w(LOG_TAG, "playSound onCompletion current:" +
                                mMediaPlayer.getAudioSessionId() + " arg:" +
                                mp.getAudioSessionId());

                        // Frees the player only if the finished one is still current; the callback
                        // fires either way.
                        if (mMediaPlayer.getAudioSessionId() == mp.getAudioSessionId()) {
                            releasePlayer();
                        }
                        if(mCallback != null) {
                            mCallback.onPlayComplete(SoundPlayer.this);
                        }
                    }
                });
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        HostAppLog.w(LOG_TAG, "playSound onError what:" + what + " extra:" + extra);
                        releasePlayer();
                        if(mCallback != null) {
                            mCallback.onError(SoundPlayer.this);
                        }
                        // Returning true marks the error as handled, so MediaPlayer does not also
                        // call onCompletion.
                        return true;
                    }
                });
                mMediaPlayer.start();
            } catch (IOException ex) {
                HostAppLog.w(LOG_TAG, "playSound failed", ex);
                // The player may be null if the descriptor failed to open before it was created.
                if (mMediaPlayer != null) {
                    releasePlayer();
                }
                if(mCallback != null) {
                    mCallback.onError(SoundPlayer.this);
                }
            }
        }
    }

    /**
     * Abandons focus even when no player exists; this is the single teardown path for completion,
     * errors, focus loss and restarts.
     */
    private void releasePlayer() {
        HostAppLog.d(LOG_TAG, "releasePlayer");
        synchronized (mLock) {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            AudioManager manager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            manager.abandonAudioFocus(mOnAudioFocusChangeListener);
        }
    }

    public SoundController.PlayCommand getPlayCommand() {
        return mPlayCommand;
    }

    public static int STREAM_BLUETOOTH_SCO = 6;
}
