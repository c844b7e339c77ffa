/*
 * Extends MediaPlayer to play one sound identified by an integer id, adding optional fade-in or
 * fade-out, a play timeout, a per-player queue of PlayQueueData, and listener callbacks.
 * start(PlayOption) stores the option, applies the fade or volume and the looping flag, starts
 * playback and arms a Timer whose PlayTimeOutTask reports TIME_OUT to the internal-error listener
 * unless completion, error, pause, stop, reset or release clears it first. Fades run on a
 * dedicated HandlerThread, where FadeHandler changes the volume one step per message, while
 * onStarted and onStopped are posted to an EventHandler on the creating thread's looper. Most
 * overrides and helpers synchronize on the player itself, which FadeHandler also locks, so volume
 * steps and lifecycle calls do not interleave. After release, listeners and the queue are dropped
 * and new listeners are ignored.
 */
package com.velnenor.anytimetalk.voice.media.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.voice.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A class for playing sound with using {@link MediaPlayer android.media.MediaPlayer} internally.
 */
class SoundPlayer extends MediaPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    private static final String LOG_TAG = SoundPlayer.class.getSimpleName();

    /** The margin added to the duration for the play timeout. */
    private static final long MINIMUM_TIMEOUT_COUNT = 3000;

    /** The interval of fading volume. */
    private static final int FADE_INTERVAL = 50;

    /** The total time of fading volume. */
    private static final int FADE_TIME = 1000;

    /** The start value of FadeOut. */
    private static final float FADE_OUT_START_VOLUME = 1.0f;

    /** The value of volume fade out. */
    private static final float FADE_OUT_VOLUME = -0.0375f;

    /** The end point value of FadeOut. */
    private static final float FADE_OUT_END_VOLUME = 0.25f;

    /** The start value of FadeIn. */
    private static final float FADE_IN_START_VOLUME = 0.25f;

    /** The value of volume fade in. */
    private static final float FADE_IN_VOLUME = 0.0375f;

    /** The end point value of FadeIn. */
    private static final float FADE_IN_END_VOLUME = 1.0f;

    /** The default value of volume. */
    static final float DEFAULT_VOLUME = 1.0f;

    // Listener for internal errors of the player.
    interface OnInternalErrorListener {

        public enum ErrorType {
            TIME_OUT,
            UNKNOWN
        }

        /**
         * Invoked on the Timer's own thread when the play timeout fires, not on any Handler
         * looper.
         */
        void onInternalError(SoundPlayer soundPlayer, ErrorType error);

    }

    /**
     * The class for handling fade-in, fade-out of volume.
     */
    private static class FadeHandler extends Handler {

        private static final String LOG_TAG = SoundPlayer.LOG_TAG
                + "$" + FadeHandler.class.getSimpleName();

        /**
         * A FADE_IN or FADE_OUT message performs one volume step and reschedules itself;
         * FADE_CANCEL removes every pending fade message, including other cancels.
         */
        private static final int FADE_IN = 1;
        private static final int FADE_OUT = 2;
        private static final int FADE_CANCEL = 3;

        /**
         * Held weakly so that fade messages still queued on the long-lived fade thread do not keep
         * a discarded player reachable; each step checks for null and cancels.
         */
        private final WeakReference<SoundPlayer> mPlayerRef;

        private FadeHandler(Looper looper, SoundPlayer player) {
            super(looper);
            mPlayerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(LOG_TAG, "handleMessage: msg=" + msg.what);
            switch (msg.what) {
                case FADE_IN:
                    handleFadeIn();
                    break;
                case FADE_OUT:
                    handleFadeOut();
                    break;
                case FADE_CANCEL:
                    handleFadeCancel();
                    break;
                default:
                    break;
            }
        }

        /**
         * Performs one fade-in step, raising the volume by 0.0375 every 50 ms. Starting from 0.25,
         * that takes about 20 steps (0.25 + 20 × 0.0375 = 1.0), roughly one second, before the end
         * value is reached.
         */
        private void handleFadeIn() {
            SoundPlayer player = mPlayerRef.get();
            if (player == null) {
                Log.w(LOG_TAG, "handleFadeIn: player ref is already released.");
                sendEmptyMessage(FADE_CANCEL);
                return;
            }
            // Locks the player so the read of the volume, the isPlaying check and the new volume
            // are not interleaved with start, reset or release on other threads.
            synchronized (player) {
                // Once playback has stopped or the player is released, the fade ends instead of
                // rescheduling.
                if (player.isPlayingSafely()) {
                    float volume = player.getVolume() + FADE_IN_VOLUME;
                    // Clamps to the end value rather than overshooting; because no further step is
                    // scheduled, the fade ends here.
                    if (volume >= FADE_IN_END_VOLUME) {
                        player.setPlayerVolume(FADE_IN_END_VOLUME);
                    } else {
                        player.setPlayerVolume(volume);
                        sendEmptyMessageDelayed(FADE_IN, FADE_INTERVAL);
                    }
                } else {
                    sendEmptyMessage(FADE_CANCEL);
                }
            }
        }

        /**
         * Mirror of handleFadeIn: lowers the volume from 1.0 by 0.0375 per step down to 0.25,
         * again about 20 steps. Playback then continues at 0.25; the fade does not stop the
         * player.
         */
        private void handleFadeOut() {
            SoundPlayer player = mPlayerRef.get();
            if (player == null) {
                Log.w(LOG_TAG, "handleFadeOut: player ref is already released.");
                sendEmptyMessage(FADE_CANCEL);
                return;
            }
            synchronized (player) {
                if (player.isPlayingSafely()) {
                    float volume = player.getVolume() + FADE_OUT_VOLUME;
                    if (volume <= FADE_OUT_END_VOLUME) {
                        player.setPlayerVolume(FADE_OUT_END_VOLUME);
                    } else {
                        player.setPlayerVolume(volume);
                        sendEmptyMessageDelayed(FADE_OUT, FADE_INTERVAL);
                    }
                } else {
                    sendEmptyMessage(FADE_CANCEL);
                }
            }
        }

        /**
         * Drops all queued fade steps so that a self-rescheduling fade in either direction stops.
         * It runs on the fade thread, after any step already in progress.
         */
        private void handleFadeCancel() {
            removeMessages(FADE_IN);
            removeMessages(FADE_OUT);
            removeMessages(FADE_CANCEL);
        }

    }

    /**
     * The class for handling callback.
     */
    private static class EventHandler extends Handler {

        private static final String LOG_TAG =
                SoundPlayer.LOG_TAG + "$" + EventHandler.class.getSimpleName();

        /**
         * For both codes, msg.obj carries the listener captured when the message was posted, not
         * the player's listener at delivery time.
         */
        static final int MSG_ON_STARTED = 1;
        static final int MSG_ON_STOPPED = 2;

        private final WeakReference<SoundPlayer> mPlayerRef;

        EventHandler(Looper looper, SoundPlayer player) {
            super(looper);
            mPlayerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the looper chosen in the constructor; if the player has already been garbage
            // collected, the notification is dropped.
            SoundPlayer player = mPlayerRef.get();
            if (player == null) {
                Log.w(LOG_TAG, "handleMessage: player ref is already released.");
                return;
            }
            int id = player.mId;
            switch (msg.what) {
                case MSG_ON_STARTED:
                    Log.d(LOG_TAG, "onStarted(" + id + ")");
                    // obj is null when no listener was set at posting time, and the instanceof
                    // check skips that case.
                    if (msg.obj instanceof SoundPlayListener) {
                        ((SoundPlayListener) msg.obj).onStarted(id);
                    }
                    break;
                case MSG_ON_STOPPED:
                    Log.d(LOG_TAG, "onStopped(" + id + ")");
                    if (msg.obj instanceof SoundPlayListener) {
                        ((SoundPlayListener) msg.obj).onStopped(id);
                    }
                    break;
                default:
                    Log.e(LOG_TAG, "handleMessage: unknown msg [" + msg.what + "]");
                    break;
            }
        }

    }

    /**
     * Identifier passed back in every listener callback and used in the fade thread's name and in
     * log lines.
     */
    private final int mId;

    private final EventHandler mEventHandler;
    /**
     * Started in the constructor and quit in release, so each player owns one fade thread for its
     * whole lifetime.
     */
    private final HandlerThread mFadeHandlerThread;
    private final FadeHandler mFadeHandler;
    /**
     * Last volume applied through setPlayerVolume; fade steps read this cached value to compute
     * the next step.
     */
    private float mVolume;

    private OnInternalErrorListener mInternalErrorListener;
    private SoundPlayListener mListener;

    /**
     * Option from the latest start(PlayOption), consulted by start() and cancelFade. While it is
     * null, start() plays at volume 1.0.
     */
    private PlayOption mPlayOption = null;

    /**
     * Pending PlayQueueData items that callers manage through enqueue, dequeue and
     * getCurrentQueueData; release empties it.
     */
    private final Queue<PlayQueueData> mPlayQueue = new ArrayDeque<>();
    /**
     * Non-null only while a timeout is armed: setPlayTimeOut replaces it and clearPlayTimeOut sets
     * it back to null.
     */
    private Timer mPlayOutTimer;
    private boolean mIsReleased = false;
    /**
     * volatile because onPrepared and onError write it without holding the player lock, while
     * getDuration reads it under the lock.
     */
    private volatile boolean mIsPrepared = false;

    /**
     * Starts the fade thread at once. Event callbacks go to the calling thread's looper, or to the
     * main looper when the calling thread has none.
     */
    SoundPlayer(int id) {
        super();
        mId = id;
        mFadeHandlerThread = new HandlerThread("fade_handler_" + mId);
        mFadeHandlerThread.start();
        mFadeHandler = new FadeHandler(mFadeHandlerThread.getLooper(), this);
        Looper myLooper = Looper.myLooper();
        if (myLooper == null) {
            myLooper = Looper.getMainLooper();
        }
        mEventHandler = new EventHandler(myLooper, this);
    }

    @Override
    public synchronized void prepareAsync() throws IllegalStateException {
        super.prepareAsync();
    }

    /**
     * Applies mPlayOption before starting. A fade sets its own start volume and ignores
     * PlayOption.volume; otherwise the option's volume is used. With no option the volume becomes
     * 1.0 and looping is left unchanged. The timeout is armed only after super.start() returns, so
     * a start that throws leaves no timer.
     */
    @Override
    public synchronized void start() throws IllegalStateException {
        if (mPlayOption != null) {
            switch (mPlayOption.fadeType) {
                case FADE_IN:
                    startFade(PlayOption.FadeType.FADE_IN);
                    break;
                case FADE_OUT:
                    startFade(PlayOption.FadeType.FADE_OUT);
                    break;
                default:
                    setPlayerVolume(mPlayOption.volume);
                    break;
            }
            setLooping(mPlayOption.loop);
        } else {
            resetVolume();
        }

        super.start();

        setPlayTimeOut();
    }

    /**
     * Clears the prepared flag first so getDuration reports -1 from here on, then disarms the
     * timeout and resets the native player.
     */
    @Override
    public synchronized void reset() {
        mIsPrepared = false;
        clearPlayTimeOut();
        super.reset();
        // When the last option used a fade, this restores volume 1.0 and cancels pending fade
        // steps; cancelFade tolerates an IllegalStateException from the volume call.
        cancelFade();
    }

    @Override
    public synchronized void pause() throws IllegalStateException {
        super.pause();
        // start() sets the timeout again when playback resumes.
        clearPlayTimeOut();
    }

    /**
     * Sets the prepared flag itself once super.prepare() returns without throwing; after
     * prepareAsync the flag is set only when onPrepared runs.
     */
    @Override
    public synchronized void prepare() throws IOException, IllegalStateException {
        super.prepare();
        mIsPrepared = true;
    }

    /**
     * Marks the player released first, so the setters and isPlayingSafely stop using it. It then
     * quits the fade thread, which still handles messages already due, drops listeners and the
     * queue, and finally releases the native player.
     */
    @Override
    public synchronized void release() {
        mIsReleased = true;
        mIsPrepared = false;
        clearPlayTimeOut();

        mFadeHandlerThread.quitSafely();
        mListener = null;
        mPlayQueue.clear();
        mInternalErrorListener = null;
        super.release();
    }

    /**
     * Not synchronized on entry. Clears the timeout, stops, then posts onStopped with the listener
     * current at that moment. Pending fade steps are not cancelled here; they end on their own
     * once isPlayingSafely returns false.
     */
    @Override
    public void stop() throws IllegalStateException {
        Log.d(LOG_TAG, "stop(" + mId + ")");
        clearPlayTimeOut();
        super.stop();
        mEventHandler.obtainMessage(EventHandler.MSG_ON_STOPPED, getListener()).sendToTarget();
    }

    @Override
    public synchronized void setDataSource(String path) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {
        super.setDataSource(path);
    }


    @Override
    public synchronized boolean isPlaying() {
        return super.isPlaying();
    }

    /**
     * Only leftVolume is used and is applied to both channels, which keeps the cached volume used
     * by fades in step with the player.
     */
    @Override
    public synchronized void setVolume(float leftVolume, float rightVolume) {
        setPlayerVolume(leftVolume);
    }

    /**
     * Returns -1 until the player is prepared, and again after reset, release or onError;
     * getTimeoutCount relies on this.
     */
    @Override
    public synchronized int getDuration() {
        if (mIsPrepared) {
            return super.getDuration();
        } else {
            Log.w(LOG_TAG, "getDuration: player(" + mId + ") is not prepared");
            return -1;
        }
    }

    @Override
    public synchronized int getCurrentPosition() {
        // Once released, returns -1 instead of calling into the released MediaPlayer.
        if (mIsReleased) {
            Log.w(LOG_TAG, "getCurrentPosition: player(" + mId + ") is already released");
            return -1;
        }
        return super.getCurrentPosition();
    }

    /**
     * Called when the {@code SoundPlayer} is ready for playback.
     *
     * @param mp the {@code SoundPlayer} that is ready for playback
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(LOG_TAG, "onPrepared(" + mId + ")");
        // Set before the listener is notified, so the listener can call getDuration or start right
        // away.
        mIsPrepared = true;
        SoundPlayListener listener = getListener();
        if (listener != null) {
            listener.onPrepared(mId);
        }
    }

    /**
     * Called when end of a media source has been reached during playback.
     *
     * @param mp the {@code SoundPlayer} that reached the end of the file
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(LOG_TAG, "onCompletion(" + mId + ")");
        // Playback ended normally, so the pending timeout is disarmed before the listener runs.
        clearPlayTimeOut();
        SoundPlayListener listener = getListener();
        if (listener != null) {
            listener.onCompletion(mId);
        }
    }

    /**
     * Called to indicate an error.
     *
     * @param mp    the {@code SoundPlayer} the error pertains to
     * @param what  the type of error that has occurred:
     * @param extra an extra code, specific to the error. Typically implementation dependent.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.w(LOG_TAG, "onError(" + mId + "): what=" + what + ", extra=" + extra);
        // An error leaves the player unprepared: getDuration then returns -1 and a later start
        // arms no timeout.
        mIsPrepared = false;
        clearPlayTimeOut();
        SoundPlayListener listener = getListener();
        if (listener != null) {
            listener.onError(mId, what, extra);
        }
        // Returning false marks the error as not handled, so MediaPlayer also calls any registered
        // OnCompletionListener.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.d(LOG_TAG, "onInfo(" + mId + "): what=" + what + ", extra=" + extra);
        // Info events are only logged; returning false reports them as not handled.
        return false;
    }

    int getId() {
        return mId;
    }

    /**
     * Stores the option by reference and starts under the lock, then posts onStarted outside it.
     * If start() throws, no onStarted is posted.
     */
    void start(@NonNull PlayOption playOption) {
        Log.d(LOG_TAG, "start(" + mId + ")");
        synchronized (this) {
            mPlayOption = playOption;
            start();
        }
        mEventHandler.obtainMessage(EventHandler.MSG_ON_STARTED, getListener()).sendToTarget();
    }

    /**
     * Ignored once the player is released, so the listener cleared by release is never restored.
     */
    synchronized void setListener(SoundPlayListener listener) {
        if (!mIsReleased) {
            mListener = listener;
        }
    }

    synchronized void setOnInternalErrorListener(OnInternalErrorListener listener) {
        if (!mIsReleased) {
            mInternalErrorListener = listener;
        }
    }

    /**
     * Synchronized so that callbacks arriving on other threads see the latest listener.
     */
    private synchronized SoundPlayListener getListener() {
        return mListener;
    }

    private synchronized OnInternalErrorListener getOnInternalErrorListener() {
        return mInternalErrorListener;
    }

    /**
     * ArrayDeque grows as needed, so this returns true for any non-null item; a null item throws.
     */
    synchronized boolean enqueue(@NonNull PlayQueueData data) {
        return mPlayQueue.offer(data);
    }

    synchronized PlayQueueData dequeue() {
        return mPlayQueue.poll();
    }

    /**
     * Peeks without removing the item; returns null when the queue is empty.
     */
    synchronized @Nullable PlayQueueData getCurrentQueueData() {
        return mPlayQueue.peek();
    }

    synchronized boolean isReleased() {
        return mIsReleased;
    }

    /**
     * Changes the volume: updates the cached value and applies it equally to the left and right
     * channels.
     */
    private synchronized void setPlayerVolume(float volume) {
        mVolume = volume;
        super.setVolume(volume, volume);
    }

    private synchronized float getVolume() {
        return mVolume;
    }

    private synchronized void resetVolume() {
        setPlayerVolume(DEFAULT_VOLUME);
    }

    /**
     * Jumps to the fade's start volume (0.25 for fade-in, 1.0 for fade-out) and schedules the
     * first step one interval later.
     */
    private synchronized void startFade(@NonNull PlayOption.FadeType type) {
        float volume;
        int fadeMessage;

        switch (type) {
            case FADE_IN:
                fadeMessage = FadeHandler.FADE_IN;
                volume = FADE_IN_START_VOLUME;
                break;
            case FADE_OUT:
                fadeMessage = FadeHandler.FADE_OUT;
                volume = FADE_OUT_START_VOLUME;
                break;
            default:
                Log.w(LOG_TAG, "startFade: unknown fade type is set.");
                fadeMessage = -1;
                volume = 0.0f;
                break;
        }

        if (fadeMessage != -1) {
            setPlayerVolume(volume);
            // Removes any FADE_CANCEL still queued from an earlier fade, so it cannot wipe out the
            // step scheduled next.
            mFadeHandler.removeMessages(FadeHandler.FADE_CANCEL);
            mFadeHandler.sendEmptyMessageDelayed(fadeMessage, FADE_INTERVAL);
        }
    }

    /**
     * Acts only when the last option used a fade: it restores volume 1.0 and posts FADE_CANCEL to
     * the fade thread.
     */
    private synchronized void cancelFade() {
        //cancel fade
        if (mPlayOption != null) {
            if (mPlayOption.fadeType != PlayOption.FadeType.NONE) {
                try {
                    setPlayerVolume(DEFAULT_VOLUME);
                } catch (IllegalStateException e) {
                    Log.w(LOG_TAG, "cancelFade: " + e.toString());
                }
                mFadeHandler.sendEmptyMessage(FadeHandler.FADE_CANCEL);
            }
        }
    }

    /*
     * The timeout is the duration plus a fixed margin; a negative duration
     * (player not prepared) is returned as is.
     */
    private long getTimeoutCount() {
        long timeoutCount;
        long duration = getDuration();
        if (0 <= duration) {
            // For a 5000 ms sound this gives 8000 ms, and a 0 ms duration gives 3000 ms.
            timeoutCount = duration + MINIMUM_TIMEOUT_COUNT;
        } else {
            timeoutCount = duration;
        }
        return timeoutCount;
    }

    /**
     * Replaces any armed timer. Nothing is armed for looping playback or when the duration is
     * unknown (-1). Each armed playback gets a new Timer, which clearPlayTimeOut cancels.
     */
    private synchronized void setPlayTimeOut() {
        clearPlayTimeOut();
        long timeoutCount = getTimeoutCount();
        if (0 < timeoutCount && !isLooping()) {
            mPlayOutTimer = new Timer();
            Log.d(LOG_TAG, "setPlayTimeOut(" + mId + ")");
            mPlayOutTimer.schedule(new PlayTimeOutTask(), timeoutCount);
        }
    }

    private synchronized void clearPlayTimeOut() {
        if (mPlayOutTimer != null) {
            // cancel discards scheduled tasks, but a task that is already running still completes.
            mPlayOutTimer.cancel();
            Log.d(LOG_TAG, "clearPlayTimeOut(" + mId + ")");
            mPlayOutTimer.purge();
            mPlayOutTimer = null;
        }
    }

    /**
     * Calls stop only while the player is playing, and stop is what posts onStopped. A paused or
     * completed player is just reset, with no onStopped.
     */
    synchronized void stopAndReset() {
        if (mIsReleased) {
            Log.w(LOG_TAG, "stopAndReset: player(" + mId + ") is already released");
        } else {
            if (isPlaying()) {
                Log.d(LOG_TAG, "stopAndReset: stop player(" + mId + ")");
                stop();
            }
            Log.d(LOG_TAG, "stopAndReset: reset player(" + mId + ")");
            reset();
        }
    }

    /**
     * The reset before release disarms the timeout and cancels fade state; a call on an already
     * released player only logs.
     */
    synchronized void resetAndRelease() {
        if (mIsReleased) {
            Log.d(LOG_TAG, "resetAndRelease: player(" + mId + ") is already released");
        } else {
            Log.d(LOG_TAG, "resetAndRelease: reset player(" + mId + ")");
            reset();
            Log.d(LOG_TAG, "resetAndRelease: release player(" + mId + ")");
            release();
        }
    }

    /**
     * Returns false once the player is released, without calling isPlaying; fade steps use this
     * check on every step.
     */
    synchronized boolean isPlayingSafely() {
        if (!mIsReleased) {
            return isPlaying();
        } else {
            Log.d(LOG_TAG, "isPlayingSafely: player(" + mId + ") is already released");
            return false;
        }
    }

    /**
     * An inner class so it can read mId and the current internal-error listener. It runs on the
     * Timer's thread and neither stops nor resets the player itself.
     */
    private class PlayTimeOutTask extends TimerTask {

        private static final String LOG_TAG = "SoundPlayer#PlayTimeOutTask";

        @Override
        public void run() {
            Log.w(LOG_TAG, "play timeout occur (" + mId + ")");
            OnInternalErrorListener onInternalErrorListener = getOnInternalErrorListener();
            if (onInternalErrorListener != null) {
                onInternalErrorListener.onInternalError(
                        SoundPlayer.this, OnInternalErrorListener.ErrorType.TIME_OUT);
            }
        }
    }
}
