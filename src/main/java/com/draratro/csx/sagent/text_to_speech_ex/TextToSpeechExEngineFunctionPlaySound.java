/*
 * Plays an audio file through a new MediaPlayer with the given stream type and left and right
 * volumes, keeping the worker in call() until playback completes or abort() is called. A one-count
 * latch joins the two paths: the completion listener or abort() counts it down, which releases
 * call(), and call() then resets and releases the player. A file whose reported duration is not
 * positive is not played.
 */
package com.draratro.csx.sagent.text_to_speech_ex;

import android.media.MediaPlayer;

import com.google.common.base.Preconditions;

import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TextToSpeechExEngineFunctionPlaySound extends TextToSpeechExEngineFunctionBase {
    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());

    private final String mInputFilePath;
    private final int mStreamType;
    private final float mLeftVolume;
    private final float mRightVolume;

    /**
     * Counted down once; after it reaches zero, any later await returns at once.
     */
    private final CountDownLatch mLatch = new CountDownLatch(1);

    public TextToSpeechExEngineFunctionPlaySound(
            final String inputFilePath,
            final int streamType,
            final float leftVolume,
            final float rightVolume) {
        mLogger.debug("<{}>ctor(inputFilePath:\"{}\", streamType:{}, L:{}, R:{}) enter", Integer.toHexString(hashCode()), inputFilePath, streamType, leftVolume, rightVolume);
        Preconditions.checkArgument(inputFilePath != null);
        mInputFilePath = inputFilePath;
        mStreamType = streamType;
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
        mLogger.debug("<{}>ctor() leave", Integer.toHexString(hashCode()));
    };

    @Override
    public void abort() {
        mLogger.debug("<{}>abort() enter", Integer.toHexString(hashCode()));
        // Counting down first releases call(), because the base cancel does not interrupt the
        // worker; call() then reaches its finally block, where the player is reset and released.
        mLatch.countDown();
        super.abort();
        mLogger.debug("<{}>abort() leave", Integer.toHexString(hashCode()));
    }

    @Override
    public Void call() throws Exception {
        mLogger.debug("<{}>call() enter", Integer.toHexString(hashCode()));
        final MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(mStreamType);
            mediaPlayer.setVolume(mLeftVolume, mRightVolume);
            mediaPlayer.setDataSource(mInputFilePath);
            mediaPlayer.prepare();
            // Duration is in milliseconds; zero or less, such as -1 when the player has no
            // duration, skips playback.
            final int duration = mediaPlayer.getDuration();
            if (0 < duration) {
                mLogger.debug("<{}>call() duration:{} mediaPlayer.start()", Integer.toHexString(hashCode()), duration);
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(final MediaPlayer mediaPlayer) {
                        mLatch.countDown();
                    }
                });
                // Blocks until the completion listener or abort() counts the latch down.
                mLatch.await();
            } else {
                mLogger.debug("<{}>call() duration:{} nothing to do", Integer.toHexString(hashCode()), duration);
            }
        } catch (Exception e) {
            mLogger.debug("<{}>call() error thrown:{}", Integer.toHexString(hashCode()), e.getClass().getSimpleName());
            throw e;
        } finally {
            // Resetting before release also stops playback that is still running when abort()
            // released the latch.
            mediaPlayer.reset();
            mediaPlayer.release();
            mLogger.debug("<{}>call() leave", Integer.toHexString(hashCode()));
        }
        return null;
    }
}
