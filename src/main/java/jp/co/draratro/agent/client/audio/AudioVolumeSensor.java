/*
 * Listens for volume-change and media-button broadcasts from construction until close, and logs
 * each one with its extras. The constructor starts a private HandlerThread and registers a
 * receiver whose onReceive runs on that thread. The receiver accepts broadcasts only from senders
 * holding the WAKE_LOCK permission. close unregisters the receiver, then stops and joins the
 * thread.
 */
package jp.co.draratro.agent.client.audio;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.Closeable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Audio volume sensor.
 */
public final class AudioVolumeSensor implements Closeable {

    /**
     * Used both in the intent filter and in onReceive.
     */
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";

    private final Logger mLogger = LoggerFactory.getLogger(AudioVolumeSensor.class.getSimpleName());

    private final Context mContext;
    private final HandlerThread mHandlerThreadForVolumeChangedReceiver;
    private final BroadcastReceiver mVolumeChangedReceiver;

    /**
     * Instantiates a new Audio volume sensor.
     *
     * @param context the context
     */
    public AudioVolumeSensor(final Context context) {
        mLogger.debug("ctor() enter");

        mHandlerThreadForVolumeChangedReceiver = new HandlerThread(getClass().getSimpleName());
        mVolumeChangedReceiver = new VolumeChangedReceiverImpl();

        mContext = context;
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(VOLUME_CHANGED_ACTION); // audio volume has been changed
        intentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
        // The thread must be started before getLooper is called below, because its looper exists
        // only once the thread runs.
        mHandlerThreadForVolumeChangedReceiver.start();

        mContext.registerReceiver(mVolumeChangedReceiver,
                intentFilter,
                Manifest.permission.WAKE_LOCK,
                new Handler(mHandlerThreadForVolumeChangedReceiver.getLooper()));

        mLogger.debug("ctor() leave");
    }

    @Override
    public void close() {
        mLogger.debug("close() enter");

        // Unregistering first means no new broadcasts are queued to the looper that quitSafely is
        // about to stop. join then waits for the thread to end, and an interrupt only cuts that
        // wait short.
        mContext.unregisterReceiver(mVolumeChangedReceiver);
        mHandlerThreadForVolumeChangedReceiver.quitSafely();
        try {
            mHandlerThreadForVolumeChangedReceiver.join();
        } catch (final InterruptedException e) {
            mLogger.debug("close() interrupted");
        }

        mLogger.debug("close() leave");
    }

    private final class VolumeChangedReceiverImpl extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            // Show intent content for debug
            final Bundle extras = intent.getExtras();
            // Builds a comma-separated key=value list in keySet order. For extras {a=1, b=2} the
            // log shows "a=1, b=2", and with no extras it is empty.
            final StringBuilder content = new StringBuilder();
            if (extras != null) {
                for (final String key: extras.keySet()) {
                    if (content.length() > 0) {
                        content.append(", ");
                    }
                    content.append(key);
                    content.append('=');
                    content.append(extras.get(key));
                }
            }
            mLogger.debug("onReceive() action:{} extras:{}", action, content);

            action.equals(VOLUME_CHANGED_ACTION);
        }
    }
}
