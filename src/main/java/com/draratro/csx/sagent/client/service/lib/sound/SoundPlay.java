/*
 * Plays one sound resource through two SoundPools, one on the music stream and one on the
 * voice-call stream, picked by the requested stream type. Each startPlay stops any stream still
 * playing, loads the resource into the chosen pool through load, plays it and unloads it. It then
 * sleeps so that the time from loading to return is at least the base post delay plus the caller's
 * post delay. A background handler thread only registers the load-complete listener, while latches
 * in load block the caller until loading ends.
 */
package com.draratro.csx.sagent.client.service.lib.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.Closeable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class provides a sound playback for a sound.
 */
public final class SoundPlay implements Closeable {
    private static final Logger LOGGER = LoggerFactory.getLogger(SoundPlay.class.getSimpleName());
    private final Context mContext;
    private final SoundPool mSoundPoolForMusic;
    private final SoundPool mSoundPoolForVoiceCall;
    private final SoundDescription mSoundDescription;
    /**
     * Its looper runs the listener registration in load; it is started in the constructor, then
     * quit and joined in close.
     */
    private final HandlerThread mHandlerThreadForLoading = new HandlerThread(SoundPlay.class.getSimpleName());
    private final Handler mHandlerForLoading;
    /**
     * Stream ids returned by SoundPool.play for the current playback; 0 means there is nothing to
     * stop, and stopPlay resets them to 0.
     */
    private int mStreamIdForMusic;
    private int mStreamIdForVoiceCall;
    /**
     * Starts false, so startPlay plays nothing until setEnabled(true) is called.
     */
    private boolean mIsEnabled;

    public SoundPlay(Context context, SoundDescription soundDescription) {
        LOGGER.debug("ctor({}) enter", soundDescription.getName());
        mContext = context;
        mSoundDescription = soundDescription;
        //noinspection deprecation
        mSoundPoolForMusic = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        //noinspection deprecation
        mSoundPoolForVoiceCall = new SoundPool(2, AudioManager.STREAM_VOICE_CALL, 0);
        mHandlerThreadForLoading.start();
        // The handler is created after start(), because getLooper() needs the thread running.
        mHandlerForLoading = new Handler(mHandlerThreadForLoading.getLooper());
        LOGGER.debug("ctor() leave");
    }

    public SoundDescription getSoundDescription() {
        return mSoundDescription;
    }

    @Override
    public void close() {
        LOGGER.debug("close() enter");
        // Released pools can't be used again, so this instance must not be played after close.
        mSoundPoolForMusic.release();
        mSoundPoolForVoiceCall.release();
        // quit stops the looper so that join can return; an interrupt during join is only logged.
        mHandlerThreadForLoading.quit();
        try {
            mHandlerThreadForLoading.join();
        } catch (InterruptedException e) {
            LOGGER.debug("close() mHandlerThreadForLoading.join() interrupted");
        }
        LOGGER.debug("close() leave");
    }

    public synchronized void setEnabled(final boolean isEnabled) {
        LOGGER.debug("setEnabled({}) enter", isEnabled);
        mIsEnabled = isEnabled;
        if (!mIsEnabled) {
            stopPlay();
        }
        LOGGER.debug("setEnabled() leave");
    }

    public synchronized void startPlay(final boolean isPermitted,
                                       final int streamType,
                                       final int loop,
                                       final long preDelay,
                                       final long postDelay) throws InterruptedException {
        try {
            LOGGER.debug("startPlay(isPermitted:{}, streamType:{}, loop:{}, preDelay:{}, postDelay:{}) enter",
                    isPermitted, streamType, loop, preDelay, postDelay);
            // Any earlier stream of this sound is stopped first, even when playback is not
            // permitted or the instance is disabled.
            stopPlay();
            if (mIsEnabled && isPermitted) {
                int soundId = 0;
                // This sleep and the later one hold this object's lock, so stopPlay and setEnabled
                // calls from other threads wait until startPlay returns.
                if (0 < preDelay) {
                    Thread.sleep(preDelay);
                }
                // Timing starts after the pre-delay, so only loading and playing count toward the
                // post delay.
                long start = System.currentTimeMillis();
                switch (streamType) {
                    case AudioManager.STREAM_VOICE_CALL:
                        try {
                            soundId = load(mSoundPoolForVoiceCall, mSoundDescription);
                            LOGGER.debug("startPlay() VOICE_CALL {} play() sound={} loop={} stream={}", mSoundDescription.getName(), soundId, loop, mStreamIdForVoiceCall);
                            mStreamIdForVoiceCall = mSoundPoolForVoiceCall.play(soundId, 1.0f, 1.0f, 0, loop, 1.0f);
                        } finally {
                            // The finally runs unload even when load is interrupted, in which case
                            // soundId is still 0.
                            mSoundPoolForVoiceCall.unload(soundId);
                        }
                        break;
                    case AudioManager.STREAM_MUSIC:
                        try {
                            soundId = load(mSoundPoolForMusic, mSoundDescription);
                            LOGGER.debug("startPlay() MUSIC {} play() sound={} loop={} stream={}", mSoundDescription.getName(), soundId, loop, mStreamIdForMusic);
                            mStreamIdForMusic = mSoundPoolForMusic.play(soundId, 1.0f, 1.0f, 0, loop, 1.0f);
                        } finally {
                            mSoundPoolForMusic.unload(soundId);
                        }
                        break;
                    // Any other stream type plays nothing but still waits out the post delay
                    // below.
                    default:
                        LOGGER.debug("startPlay() INVALID {}", mSoundDescription.getName());
                        break;
                }
                long durationFromLoadToUnload = System.currentTimeMillis() - start;
                // Example: a base of 10000 ms, a postDelay of 500 ms and 1200 ms spent loading and
                // playing give a 9300 ms sleep; if loading and playing take longer than the sum,
                // there is no sleep.
                long requiredPostDelay = mSoundDescription.getBasePostDelay() + postDelay - durationFromLoadToUnload;
                LOGGER.debug("startPlay() basePostDelay:{}, postDelay:{}, " +
                                "durationFromLoadToUnload:{}, requiredPostDelay:{}",
                        mSoundDescription.getBasePostDelay(), postDelay,
                        durationFromLoadToUnload, requiredPostDelay);
                if (0 < requiredPostDelay) {
                    // the time already spent loading counts towards the post delay
                    Thread.sleep(requiredPostDelay);
                }
            }
        } catch (InterruptedException e) {
            LOGGER.debug("startPlay() interrupted");
            // The interrupt is rethrown so callers can stop; the interval runnable ends its loop
            // on it.
            throw e;
        } finally {
            LOGGER.debug("startPlay() leave");
        }
    }

    public synchronized void stopPlay() {
        LOGGER.debug("stopPlay() enter");
        if (mStreamIdForMusic != 0) {
            LOGGER.debug("stopPlay() MUSIC {} stop() stream={}", mSoundDescription.getName(), mStreamIdForMusic);
            mSoundPoolForMusic.stop(mStreamIdForMusic);
            mStreamIdForMusic = 0;
        }
        if (mStreamIdForVoiceCall != 0) {
            LOGGER.debug("stopPlay() VOICE_CALL {} stop() stream={}", mSoundDescription.getName(), mStreamIdForVoiceCall);
            mSoundPoolForVoiceCall.stop(mStreamIdForVoiceCall);
            mStreamIdForVoiceCall = 0;
        }
        LOGGER.debug("stopPlay() leave");
    }

    /**
     * @param soundPool        SoundPool to load into
     * @param soundDescription SoundDescription
     * @return sound id loaded into soundPool
     */
    private int load(final SoundPool soundPool, final SoundDescription soundDescription) throws InterruptedException {
        int soundId = 0;
        long start = System.currentTimeMillis();
        try {
            LOGGER.debug("load({}) enter",
                    soundDescription.getName());
            // The first latch makes sure the listener is registered before load is called, so the
            // completion callback can't be missed; the second latch waits for that callback.
            final CountDownLatch latchForSetOnLoadCompleteListener = new CountDownLatch(1);
            final CountDownLatch latchForLoadComplete = new CountDownLatch(1);
            // the listener is registered on the loading thread so that onLoadComplete is delivered there
            mHandlerForLoading.post(new Runnable() {
                @Override
                public void run() {
                    soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                            LOGGER.debug("load() {} onLoadComplete(sampleId:{}, status:{})",
                                    soundDescription.getName(), sampleId, status);
                            latchForLoadComplete.countDown();
                        }
                    });
                    latchForSetOnLoadCompleteListener.countDown();
                }
            });
            // The timeouts are in milliseconds. On timeout the code only logs and carries on with the
            // next step.
            boolean await = latchForSetOnLoadCompleteListener.await(1000, TimeUnit.MILLISECONDS);
            LOGGER.debug(await ? "" : "load() latchForSetOnLoadCompleteListener.await() timeout");
            // The last argument is SoundPool's load priority. The returned id is what startPlay
            // plays and then unloads, even if the wait below times out.
            soundId = soundPool.load(mContext, soundDescription.getResourceId(), 1);
            // The listener counts down for any sample id and status, so a failed load also ends
            // this wait.
            await = latchForLoadComplete.await(9000, TimeUnit.MILLISECONDS);
            LOGGER.debug(await ? "" : "load() latchForLoadComplete.await() timeout");
        } catch (InterruptedException e) {
            LOGGER.debug("load() interrupted");
            throw e;
        } finally {
            LOGGER.debug("load() leave soundId:{} duration:{}ms",
                    soundId, System.currentTimeMillis() - start);
        }
        return soundId;
    }

}
