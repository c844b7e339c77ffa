/*
 * Reacts to lifecycle events of the local user's outgoing media connections, moving all work onto
 * the sender's executor so it runs in submission order away from the callback thread. An opened
 * connection starts a calling sound, records the peer with the manager and reports that the talk
 * started; close, disconnect and error events ask the manager whether any initiator connection
 * remains, stopping the sound and reporting lost targets. The sound plays once per start, and on
 * completion a main-looper Handler waits 5000 ms and hands a replay back to the executor, so it
 * repeats until stopped. release() should come last, since it clears the listener and releases the
 * player and the executor.
 */
package com.velnenor.anytimetalk.voice.connection.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.core.BasePeerConnection;
import com.velnenor.anytimetalk.core.MediaConnection;
import com.velnenor.anytimetalk.core.MediaConnectionEvents;
import com.velnenor.anytimetalk.core.PeerError;
import com.velnenor.anytimetalk.voice.R;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener.TalkErrorType;
import com.velnenor.anytimetalk.voice.media.player.PlayOption;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayListener;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayerManager;
import com.velnenor.anytimetalk.voice.util.Log;
import com.velnenor.anytimetalk.voice.util.SingleThreadScheduledExecutor;

import java.io.IOException;
import java.util.List;

import org.webrtc.MediaStream;
import org.webrtc.StatsReport;

/**
 * Outgoing audio stream(Sending)
 */
public class MediaConnectionSender implements MediaConnectionEvents {

    private static final String LOG_TAG = MediaConnectionSender.class.getSimpleName();
    private static final String EXECUTOR_NAME = LOG_TAG + "_executor";

    /* package */ static final float ROOMING_SOUND_VOLUME = 1.0f;

    // Handler message code.
    private static final int MSG_LOOP_CALLING_SOUND = 1;
    // Calling sound loop interval.
    private static final long CALLING_SOUND_LOOP_INTERVAL_MSEC = 5000;

    private final Context mContext;
    private final MediaConnectionManager mManager;
    private final SingleThreadScheduledExecutor mExecutor;
    /**
     * Set to null only inside the release task, so every callback checks for null and logs instead
     * of notifying once release has run.
     */
    private SenderEventListener mEventListener; // called only from executor.

    /**
     * Read each time startCallingSound runs, so a change applies at the next start, including the
     * next loop repetition, not to a sound already playing.
     */
    private boolean mEnableTalkingSound = false;

    // Player ID. Calling sound. -1 means no player.
    private int mCallingSoundPlayerId = SoundPlayerManager.ERROR_PLAYER_ID;

    /**
     * Construct sender.
     * @param context Context.
     * @param manager MediaConnectionManager instance.
     * @param listener Event listener instance.
     */
    MediaConnectionSender(@NonNull Context context, @NonNull MediaConnectionManager manager,
            @NonNull SenderEventListener listener) {
        mContext = context;
        mManager = manager;
        // Each sender owns its own executor; the player id and listener are touched from tasks
        // submitted here.
        mExecutor = new SingleThreadScheduledExecutor(EXECUTOR_NAME);
        mEventListener = listener;
    }

    /**
     * Stream and stats callbacks only log; the sender does nothing with the stream itself.
     */
    @Override
    public void onAddStream(@NonNull MediaStream stream) {
        Log.d(LOG_TAG, "onAddStream");
    }

    @Override
    public void onRemoveStream(@NonNull MediaStream stream) {
        Log.d(LOG_TAG, "onRemoveStream");
    }

    @Override
    public void onOpened(@NonNull final MediaConnection mediaConnection) {
        Log.d(LOG_TAG, "onOpened: remotePeerId=" + mediaConnection.getRemotePeerId());
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute onOpened task.");
                // The sound starts before the peer is recorded and before the listener hears
                // onMyTalkStarted.
                startCallingSound();
                // Recording the peer as opened lets onError later report only peers that reached
                // this point.
                mManager.addInitiatorAndOpenedPeerId(mediaConnection.getRemotePeerId());
                if (mEventListener != null) {
                    mEventListener.onMyTalkStarted();
                } else {
                    Log.w(LOG_TAG, "onOpened: mEventListener is null.");
                }
            }
        });
    }

    @Override
    public void onClosed(@NonNull final MediaConnection mediaConnection) {
        Log.d(LOG_TAG, "onClosed: remotePeerId=" + mediaConnection.getRemotePeerId());
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute onClosed task.");
                // removeMediaConnection returning false means this connection was already removed,
                // which keeps a repeated close from reporting twice. Example: peers A and B are
                // connected; A closes and B remains, so nothing is reported; B then closes, none
                // remain, the sound stops and ALL_TARGET_USER_LOST is sent before onMyTalkStopped.
                mediaConnection.close();
                if (mManager.removeMediaConnection(mediaConnection)) {
                    mManager.removeInitiatorAndOpenedPeerId(mediaConnection.getRemotePeerId());
                    if (!mManager.initiatorConnectionExist()) {
                        // stopCallingSound submits its own task, so the actual stop runs after
                        // this task finishes.
                        stopCallingSound();
                        if (mEventListener != null) {
                            mEventListener.onTalkError(TalkErrorType.ALL_TARGET_USER_LOST, null);
                            mEventListener.onMyTalkStopped();
                        } else {
                            Log.w(LOG_TAG, "onClosed: mEventListener is null.");
                        }
                    }
                } else {
                    Log.d(LOG_TAG, "onClosed: already notify close about this connection.");
                }
            }
        });
    }

    @Override
    public void onDisconnected(@NonNull final MediaConnection connection) {
        Log.d(LOG_TAG, "onDisconnected: remotePeerId=" + connection.getRemotePeerId());
        // close() and removeMediaConnection() will be done in onClosed().
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute onDisconnected task.");
                // Only the sound is handled here; no listener call is made for a disconnect.
                if (!mManager.initiatorConnectionExist()) {
                    stopCallingSound();
                }
            }
        });
    }

    @Override
    public void onError(@NonNull final BasePeerConnection basePeerConnection,
            @NonNull final PeerError peerError) {
        Log.d(LOG_TAG, "onError: remotePeerId=" + basePeerConnection.getRemotePeerId()
                + ", peerError=" + peerError.type + ":" + peerError.message);
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute onError task.");

                // Closing first lets the following existence checks see the manager's state after
                // this connection is gone.
                basePeerConnection.close();
                if (!mManager.initiatorConnectionExist()) {
                    stopCallingSound();
                }

                if (mEventListener != null) {
                    // An error on a peer that never opened produces no report. If other initiator
                    // connections remain, only this peer is reported lost; otherwise the whole
                    // talk has lost its targets.
                    if (mManager.initiatorAndOpenedPeerIdExist(basePeerConnection.getRemotePeerId()))
                    {
                        if (mManager.initiatorConnectionExist()) {
                            mEventListener.onTalkError(TalkErrorType.TARGET_USER_LOST,
                                    basePeerConnection.getRemotePeerId());
                        } else {
                            // all talk target user lost.
                            // so talk member over.
                            mEventListener.onTalkError(TalkErrorType.ALL_TARGET_USER_LOST, null);
                        }
                    }
                } else {
                    Log.w(LOG_TAG, "onError: mEventListener is null.");
                }
            }
        });
    }

    @Override
    public void onStatsReady(@NonNull BasePeerConnection connection,
            @NonNull StatsReport[] reports) {
        Log.d(LOG_TAG, "onStatsReady: remotePeerId=" + connection.getRemotePeerId());
    }

    // *****************************************
    // interface for MediaConnectionManager
    // *****************************************

    /**
     * Initialize.
     */
    void init() {
        // init and reset only log; the sender keeps no state for them to set up or clear.
        Log.d(LOG_TAG, "init");
    }

    /**
     * Reset state.
     */
    void reset() {
        Log.d(LOG_TAG, "reset");
        // nothing to do.
    }

    /**
     * Release.
     */
    void release() {
        Log.d(LOG_TAG, "release");

        reset();
        // Removed at once on the caller's thread so a pending delayed loop message cannot submit
        // another start after release.
        mHandler.removeMessages(MSG_LOOP_CALLING_SOUND);
        // release sound player resource.
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute release task.");
                // Runs after every task submitted earlier, so those tasks still see the listener
                // and the player.
                mEventListener = null;
                releaseCallingSoundPlayer();
            }
        });
        mExecutor.release(false);
    }

    /**
     * Set enable talking sound flag.
     * @param enable true if enable talking sound, false if disable talking sound.
     */
    void setEnableTalkingSound(boolean enable) {
        Log.d(LOG_TAG, "setEnableTalkingSound");
        mEnableTalkingSound = enable;
    }

    /**
     * Notify talk error.
     * @param connections Disconnected and closed connections.
     */
    void notifyTalkError(final List<MediaConnection> connections) {
        // The list is iterated later on the executor, not at call time. Example: two lost
        // connections while a third remains give two TARGET_USER_LOST calls; with none remaining,
        // a single ALL_TARGET_USER_LOST is sent instead.
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute onTalkError task.");
                if (mEventListener != null) {
                    // active connection exist.
                    if (mManager.initiatorConnectionExist()) {
                        for (MediaConnection connection : connections) {
                            mEventListener.onTalkError(TalkErrorType.TARGET_USER_LOST,
                                    connection.getRemotePeerId());
                        }
                    } else {
                        // all talk target user lost.
                        mEventListener.onTalkError(TalkErrorType.ALL_TARGET_USER_LOST, null);
                    }
                } else {
                    Log.w(LOG_TAG, "onTalkError: mEventListener is null.");
                }
            }
        });
    }

    // *************************************
    // called in executor.
    // *************************************

    /**
     * Start calling sound.
     */
    private void startCallingSound() {
        Log.d(LOG_TAG, "startCallingSound");

        // Looping is off because repetition comes from the Handler, which leaves a 5000 ms gap
        // between plays.
        PlayOption calllingSoundPlayOption = new PlayOption();
        calllingSoundPlayOption.loop = false;
        calllingSoundPlayOption.volume = ROOMING_SOUND_VOLUME;

        // Both choices go through the same player, so only the audible content changes.
        int resId = mEnableTalkingSound ? R.raw.talking : R.raw.talking_silence;
        AssetFileDescriptor soundAfd = mContext.getResources().openRawResourceFd(resId);
        SoundPlayerManager soundPlayerManager = SoundPlayerManager.getInstance();
        // The first start creates a player and stores its id; later starts reuse that id and
        // replay only if it is not already playing, so several peers opening do not restart the
        // sound.
        if (mCallingSoundPlayerId == SoundPlayerManager.ERROR_PLAYER_ID) {
            mCallingSoundPlayerId = soundPlayerManager.play(soundAfd.getFileDescriptor(),
                    soundAfd.getStartOffset(), soundAfd.getLength(), calllingSoundPlayOption,
                    mCallingSoundPlayListener);
        } else {
            if (!soundPlayerManager.isPlaying(mCallingSoundPlayerId)) {
                // Clearing any queued loop message before replaying keeps a later message from
                // starting the sound again on top of this play.
                mHandler.removeMessages(MSG_LOOP_CALLING_SOUND);
                mCallingSoundPlayerId = soundPlayerManager.play(mCallingSoundPlayerId,
                        soundAfd.getFileDescriptor(), soundAfd.getStartOffset(), soundAfd.getLength(),
                        calllingSoundPlayOption, mCallingSoundPlayListener);
            }
        }
        try {
            // The descriptor is closed once play has been called; a failed close is only logged.
            soundAfd.close();
        } catch (IOException e) {
            Log.w(LOG_TAG, "startCallingSound: failed to close sound file descriptor.");
        }
    }

    /**
     * Stop calling sound.
     */
    void stopCallingSound() {
        Log.d(LOG_TAG, "stopCallingSound");

        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute stopCallingSound task.");
                // The stop keeps the player id, so the next start reuses the same player; only
                // releaseCallingSoundPlayer clears it.
                if (mCallingSoundPlayerId != SoundPlayerManager.ERROR_PLAYER_ID) {
                    mHandler.removeMessages(MSG_LOOP_CALLING_SOUND);
                    SoundPlayerManager.getInstance().stop(mCallingSoundPlayerId);
                }
            }
        });
    }

    /**
     * Release calling sound player.
     */
    private void releaseCallingSoundPlayer() {
        Log.d(LOG_TAG, "releaseCallingSoundPlayer");
        // Resetting to ERROR_PLAYER_ID makes any later start create a new player instead of using
        // the released id.
        if (mCallingSoundPlayerId != SoundPlayerManager.ERROR_PLAYER_ID) {
            SoundPlayerManager.getInstance().release(mCallingSoundPlayerId);
            mCallingSoundPlayerId = SoundPlayerManager.ERROR_PLAYER_ID;
        }
    }

    /**
     * Listener for sound play event.
     */
    private SoundPlayListener mCallingSoundPlayListener = new SoundPlayListener() {

        @Override
        public void onStarted(int playerId) {
            // Nothing to do.
        }

        @Override
        public void onPrepared(int playerId) {
            // Nothing to do.
        }

        // Runs when one non-looping play ends. Example: a play ending at time t queues a message
        // that replays at t + 5000 ms.
        @Override
        public void onCompletion(int playerId) {
            // start calling sound loop.
            Log.d(LOG_TAG, "onCompletion");
            // Removing first keeps at most one loop message pending.
            mHandler.removeMessages(MSG_LOOP_CALLING_SOUND);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_LOOP_CALLING_SOUND),
                    CALLING_SOUND_LOOP_INTERVAL_MSEC);
        }

        @Override
        public void onStopped(int playerId) {
            // stop calling loop sound.
            Log.d(LOG_TAG, "onStopped");
            // An explicit stop ends the loop by dropping the pending replay.
            mHandler.removeMessages(MSG_LOOP_CALLING_SOUND);
        }

        @Override
        public void onError(int playerId, int what, int extra) {
            // stop calling loop sound.
            Log.d(LOG_TAG, "onError");
            // A playback error also ends the loop rather than retrying.
            mHandler.removeMessages(MSG_LOOP_CALLING_SOUND);
        }
    };

    /**
     * Bound to the main looper and used only for the delay between plays; the replay itself is
     * handed back to the executor.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOOP_CALLING_SOUND:
                    Log.d(LOG_TAG, "handle calling sound message");
                    // get executor thread to call SoundPlayerManager#play()
                    mExecutor.submitTask(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(LOG_TAG, "execute calling sound message task.");
                            // If stopCallingSound ran in between, its onStopped callback removes
                            // the message, so this replay only happens while the loop is still
                            // active.
                            startCallingSound();
                        }
                    });
                    break;
                default:
                    // Other message codes are ignored.
                    break;
            }
        }
    };

    /**
     * Sender listener interface.
     */
    /* package */ interface SenderEventListener {

        /**
         * Called when my talk started correctly.
         */
        void onMyTalkStarted();

        /**
         * Called when my talk stopped.
         */
        void onMyTalkStopped();

        /**
         * Called when error has occurred while talking.
         * @param errorType Error type.
         * @param peerId Error user. This is effective when errorType is
         *               {@link TalkErrorType#TARGET_USER_LOST}.
         */
        void onTalkError(@NonNull TalkErrorType errorType,
                @Nullable String peerId);
    }
}
