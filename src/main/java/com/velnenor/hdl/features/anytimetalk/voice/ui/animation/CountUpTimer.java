/*
 * Abstract repeating timer that counts up and passes the elapsed milliseconds to onTick at a fixed
 * interval. A private Handler re-posts a single message type to itself after each tick. start,
 * resume, pause and stop drive the loop by sending or removing that message. Elapsed time is
 * measured from a base time on SystemClock.elapsedRealtime, and resume moves the base back so
 * paused time is not counted.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.animation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * Schedule updates at regular intervals, Counting up
 *
 */
public abstract class CountUpTimer {
    private static final Class<CountUpTimer> LOG_TAG = CountUpTimer.class;
    private static final int COUNT_UP_MSG = 1;

    private final long mInterval;
    private long mBaseTime;
    private long mElapsedTime;
    private final Handler mHandler;

    /**
     * @param interval
     *            Interval in milliseconds
     */
    public CountUpTimer(long interval) {
        mInterval = interval;
        // Uses the constructing thread's looper when it has one, otherwise the main looper. onTick
        // runs on that looper's thread.
        Looper looper = Looper.myLooper();
        if (null == looper) {
            looper = Looper.getMainLooper();
        }
        mHandler = new CountUpHandler(looper, this);
    }

    public void start() {
        HostAppLog.d(LOG_TAG, "start()");
        mElapsedTime = 0;
        mBaseTime = SystemClock.elapsedRealtime();
        // The first tick fires at once, at about 0 ms. Each later tick is scheduled by the
        // handler.
        mHandler.sendMessage(mHandler.obtainMessage(COUNT_UP_MSG));
    }

    public void stop() {
        HostAppLog.d(LOG_TAG, "stop()");
        mHandler.removeMessages(COUNT_UP_MSG);
        reset();
    }

    public void resume() {
        HostAppLog.d(LOG_TAG, "resume()");
        // Example: paused at 5000 ms elapsed and resumed when the clock reads 20000 gives a base
        // of 15000, so the next tick reports about 5000.
        mBaseTime = SystemClock.elapsedRealtime() - mElapsedTime;
        mHandler.sendMessage(mHandler.obtainMessage(COUNT_UP_MSG));
    }

    public void pause() {
        HostAppLog.d(LOG_TAG, "pause()");
        // Leaves mElapsedTime untouched so resume can continue from it.
        mHandler.removeMessages(COUNT_UP_MSG);
    }

    public void reset() {
        // Uses the same lock as handleMessage, so a reset cannot interleave with a tick that reads
        // the base time.
        synchronized (this) {
            HostAppLog.d(LOG_TAG, "reset()");
            mBaseTime = SystemClock.elapsedRealtime();
            mElapsedTime = 0;
        }
    }

    /**
     * Receives the elapsed milliseconds since start.
     */
    public abstract void onTick(long elapsedMillis);

    private static class CountUpHandler extends Handler {

        private final CountUpTimer mTimer;

        private CountUpHandler(@NonNull Looper looper, @NonNull CountUpTimer timer) {
            super(looper);
            mTimer = timer;
        }

        @Override
        public void handleMessage(Message msg) {
            synchronized (mTimer) {
                HostAppLog.d(LOG_TAG, "handleMessage() : Message = {}", msg.what);
                mTimer.mElapsedTime = SystemClock.elapsedRealtime() - mTimer.mBaseTime;
                mTimer.onTick(mTimer.mElapsedTime);
                // The next tick is queued after onTick returns, so gaps include onTick's run time.
                // The reported value still comes from the clock.
                sendMessageDelayed(obtainMessage(COUNT_UP_MSG), mTimer.mInterval);
            }
        }
    }
}
