/*
 * Drives the find-phone alarm: start keeps the screen bright, starts a repeating vibration, forces
 * normal ringer mode, loops the default ringtone on the alarm stream and raises that stream's
 * volume from half to full on a background thread. stop undoes these steps, writes back the stream
 * volume that start saved, and broadcasts ACTION_FINISH locally so FindphoneAlertActivity closes.
 * The volatile mRingingCanceled flag and a lock on this object coordinate stop with the ramp
 * thread. The MediaPlayer is created once in the constructor and released by stop.
 */
package jp.co.draratro.agent.client.activities;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to play alarm sound and vibrate.
 */
public class PhoneAlert {
    private static final String WAKE_LOCK_TAG = "findphone.PhoneAlert";
    private static final int AUDIO_STREAM = AudioManager.STREAM_ALARM;
    /**
     * Total time of the volume ramp, split evenly over its steps.
     */
    private static final int RNG_TONE_VOLUME_UP_TIME = 10000; // 10sec

    private final Logger mLogger = LoggerFactory.getLogger(PhoneAlert.class);
    private final Context mContext;
    private Vibrator mVibrator;
    private final AudioManager mAudioManager;
    private final PowerManager mPowerManager;
    private final MediaPlayer mMediaPlayer;
    private PowerManager.WakeLock mWakeLock;
    private int mOldVolume;
    /**
     * Volatile and also read under the lock, so the ramp thread sees a stop that happens after the
     * thread has started.
     */
    private volatile boolean mRingingCanceled;

    /**
     * Constructor.
     *
     * @param context Context
     */
    public PhoneAlert(final Context context) {
        mContext = context;
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mMediaPlayer = new MediaPlayer();
    }

    /**
     * Start playing alarm sound and vibrate.
     */
    public void start() {
        mLogger.debug("startAlert() is called.");

        if (mPowerManager != null) {
            mWakeLock = mPowerManager.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    WAKE_LOCK_TAG);
            mWakeLock.acquire();
        }

        startVibrate();

        if (mAudioManager != null) {
            // Saved before the stream is forced to its maximum, so stop can put back the user's
            // own level.
            mOldVolume = mAudioManager.getStreamVolume(AUDIO_STREAM);
            mAudioManager.setStreamVolume(AUDIO_STREAM, mAudioManager.getStreamMaxVolume(AUDIO_STREAM), 0);
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }

        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        if (mMediaPlayer == null) {
            return;
        }
        mRingingCanceled = false;
        try {
            mMediaPlayer.setDataSource(mContext, uri);
            mMediaPlayer.setAudioStreamType(AUDIO_STREAM);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        final int maxVolume = mAudioManager.getStreamMaxVolume(AUDIO_STREAM);
        // Integer half of the maximum: a maximum of 7 gives a ramp that starts at 3.
        final int minVolume = maxVolume / 2;
        mLogger.debug("[TEST]maxVolume:{}", maxVolume);
        if (mAudioManager != null) {
            mAudioManager.setStreamVolume(AUDIO_STREAM, minVolume, 0);
        }
        // Raise the volume step by step from half to max
        Thread thread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The two are equal only when the maximum is 0; skipping the ramp then
                        // also keeps the sleep below from dividing by zero.
                        if (minVolume != maxVolume) {
                            // With a maximum of 7 the loop sets 3, 4, 5, 6 and 7 and sleeps 10000
                            // / 4 = 2500 ms after each, so full volume is reached after about 10 s
                            // and the thread ends about 2.5 s later.
                            for (int ringVolume = minVolume; ringVolume <= maxVolume; ringVolume++) {
                                mLogger.debug("ringVolume:{}", ringVolume);
                                // Because the flag check and the volume change happen under the
                                // same lock as stop, no step can land after stop has restored the
                                // saved volume.
                                synchronized (PhoneAlert.this) {
                                    if (mRingingCanceled) {
                                        mLogger.debug("ringVolume up stop.");
                                        break;
                                    }
                                    mAudioManager.setStreamVolume(AUDIO_STREAM,
                                            ringVolume, 0);
                                }
                                try {
                                    Thread.sleep(RNG_TONE_VOLUME_UP_TIME / (maxVolume - minVolume));
                                } catch (InterruptedException e) {
                                    mLogger.error("InterruptedException", e);
                                }
                            }
                        }
                    }
                });

        thread.start();
    }

    /**
     * Stop playing alarm sound and vibrate.
     */
    public void stop() {
        mLogger.debug("stop() is called.");

        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }

        if (mVibrator != null) {
            mVibrator.cancel();
        }

        synchronized (this) {
            // Set before the saved value is restored so the ramp thread stops raising the volume.
            mRingingCanceled = true;
            if (mAudioManager != null) {
                mAudioManager.setStreamVolume(AUDIO_STREAM, mOldVolume, 0);
            }
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }

        // The broadcast is scoped to this package and sent through the local broadcast manager,
        // where FindphoneAlertActivity's receiver finishes that activity.
        Intent intent = new Intent(FindphoneAlertActivity.ACTION_FINISH);
        intent.setPackage(mContext.getPackageName());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Start vibration.
     */
    public void startVibrate() {
        if (mVibrator != null) {
            long[] pattern = {
                    0, 200, 500
            }; // {Stop-milliseconds, Vibrate-milliseconds, Stop-milliseconds}
            // With repeat index 1 the device vibrates for 200 ms, pauses for 500 ms and loops that
            // 700 ms cycle until stop cancels it; the leading 0 applies only once.
            mVibrator.vibrate(pattern, 1); // Repeating from pattern[1].
        }
    }
}
