/*
 * Pairs an AudioVolumeSensor with a MediaPlayer that loops a raw sound resource at zero volume.
 * start and stop resume or pause that silent playback, each checking isPlaying under the instance
 * lock so repeated calls are skipped. close releases the player under the same lock, then closes
 * the sensor, which unregisters its receiver and ends its thread.
 */
package jp.co.draratro.agent.client.audio;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.Closeable;

import jp.co.draratro.agent.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The DeepSleep Volume-keys activator.
 */
public final class DeepSleepVolumeKeysActivator implements Closeable {

    private final Logger mLogger = LoggerFactory.getLogger(DeepSleepVolumeKeysActivator.class.getSimpleName());
    private final AudioVolumeSensor mAudioVolumeSensor;
    private final MediaPlayer mMediaPlayer;

    /**
     * Instantiates a new DeepSleep Volume-keys activator.
     *
     * @param context the context
     */
    public DeepSleepVolumeKeysActivator(final Context context) {
        mLogger.debug("ctor() enter");
        // Creating the sensor registers its broadcast receiver at once, so broadcasts are logged
        // from here until close, whether or not playback is started.
        mAudioVolumeSensor = new AudioVolumeSensor(context);
        mMediaPlayer = MediaPlayer.create(context, R.raw.sagent_deep_sleep_volume_keys_activate);
        mMediaPlayer.setLooping(true);
        mMediaPlayer.setVolume(0, 0);
        mLogger.debug("ctor() leave");
    }

    /**
     * Start.
     */
    public void start() {
        mLogger.debug("start() enter");
        synchronized (this) {
            mLogger.debug("start() sync");
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
            } else {
                mLogger.debug("start() already started then skip");
            }
        }
        mLogger.debug("start() leave");
    }

    /**
     * Stop.
     */
    public void stop() {
        mLogger.debug("stop() enter");
        synchronized (this) {
            mLogger.debug("stop() sync");
            if (mMediaPlayer.isPlaying()) {
                // Pausing rather than stopping keeps the player prepared, so a later start can
                // resume it without preparing again.
                mMediaPlayer.pause();
            } else {
                mLogger.debug("stop() already stopped then skip");
            }
        }
        mLogger.debug("stop() leave");
    }

    @Override
    public void close() {
        mLogger.debug("close() enter");
        synchronized (this) {
            mLogger.debug("close() sync");
            mMediaPlayer.release();
        }
        mAudioVolumeSensor.close();
        mLogger.debug("close() leave");
    }
}
