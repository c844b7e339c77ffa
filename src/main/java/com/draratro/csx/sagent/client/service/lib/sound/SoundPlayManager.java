package com.draratro.csx.sagent.client.service.lib.sound;

import android.content.Context;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plays the registered sound effects by name, one at a time. A sound without an interval plays
 * once and startPlay returns when it has finished; a sound with an interval repeats on its own
 * thread until stopPlay. While a sound plays, a sound of lower priority is not started.
 */
public class SoundPlayManager implements Closeable {
    final Logger mLogger = LoggerFactory.getLogger(SoundPlayManager.class.getSimpleName());

    private final Context mContext;

    /** One SoundPlay per SoundDescription name; also the lock for mCurrentPriority. */
    final Map<String, SoundPlay> mSoundPlays = new HashMap<String, SoundPlay>();

    /** Priority of the sound playing now, null when none plays. */
    Integer mCurrentPriority;

    /** Set by stopPlay so that a repeating runnable ends its loop. */
    volatile boolean mThreadIsInterrupted;

    private Thread mPlayThread;

    public SoundPlayManager(final Context context) {
        mContext = context;
    }

    public void registerSound(final SoundDescription soundDescription) {
        final SoundPlay soundPlay = new SoundPlay(mContext, soundDescription);
        soundPlay.setEnabled(true);
        final SoundPlay old;
        synchronized (mSoundPlays) {
            old = mSoundPlays.put(soundDescription.getName(), soundPlay);
        }
        if (old != null) {
            old.close();
        }
    }

    /**
     * @param name          name of a registered SoundDescription
     * @param audioStreamType AudioManager stream type
     * @param loop          repeats after the first play, negative for endless
     * @param preDelay      milliseconds before the first play
     * @param postDelay     milliseconds after each play
     * @param interval      milliseconds between repeated plays; 0 or less plays through SoundPool
     */
    public void startPlay(final String name, final int audioStreamType, final int loop, final long preDelay,
            final long postDelay, final long interval) throws InterruptedException {
        mLogger.debug("startPlay({}, stream:{}, loop:{}, pre:{}, post:{}, interval:{}) enter",
                name, audioStreamType, loop, preDelay, postDelay, interval);
        final SoundPlay soundPlay;
        final Integer priority;
        synchronized (mSoundPlays) {
            soundPlay = mSoundPlays.get(name);
            if (soundPlay == null) {
                mLogger.debug("startPlay() {} is not registered", name);
                return;
            }
            priority = soundPlay.getSoundDescription().getPriority();
            if (mCurrentPriority != null && priority < mCurrentPriority) {
                mLogger.debug("startPlay() {} skipped for priority {}", name, mCurrentPriority);
                return;
            }
        }
        stopPlay();
        mThreadIsInterrupted = false;
        if (interval <= 0) {
            if (0 < preDelay) {
                Thread.sleep(preDelay);
            }
            final Thread thread = startThread(new NonIntervalPlayRunnable(this, priority, soundPlay, audioStreamType, loop,
                    postDelay));
            try {
                thread.join();
            } catch (InterruptedException e) {
                thread.interrupt();
                throw e;
            }
        } else {
            startThread(new IntervalPlayRunnable(this, preDelay, loop, priority, soundPlay, audioStreamType, postDelay,
                    interval));
        }
    }

    private synchronized Thread startThread(final Runnable runnable) {
        mPlayThread = new Thread(runnable, SoundPlayManager.class.getSimpleName());
        mPlayThread.start();
        return mPlayThread;
    }

    /**
     * Stops the sound playing now and waits for its thread to end.
     */
    public void stopPlay() {
        mLogger.debug("stopPlay() enter");
        mThreadIsInterrupted = true;
        final Thread thread;
        synchronized (this) {
            thread = mPlayThread;
            mPlayThread = null;
        }
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        synchronized (mSoundPlays) {
            for (SoundPlay soundPlay : mSoundPlays.values()) {
                soundPlay.stopPlay();
            }
            mCurrentPriority = null;
        }
        mLogger.debug("stopPlay() leave");
    }

    @Override
    public void close() {
        stopPlay();
        synchronized (mSoundPlays) {
            for (SoundPlay soundPlay : mSoundPlays.values()) {
                soundPlay.close();
            }
            mSoundPlays.clear();
        }
    }
}
