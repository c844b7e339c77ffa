/*
 * Holds the system AudioManager. When asked to set the speakerphone, it reads the current
 * speakerphone state and only logs how the request compares with it; no speakerphone state is
 * written. close only logs.
 */
package jp.co.draratro.agent.client.audio;

import android.content.Context;
import android.media.AudioManager;

import java.io.Closeable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Audio speakerphone handler.
 */
public final class AudioSpeakerphone implements Closeable {
    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());
    private final AudioManager mAudioManager;

    /**
     * Instantiates a new Audio speakerphone
     *
     * @param context the context
     */
    public AudioSpeakerphone(final Context context) {
        mLogger.debug("<{}>ctor() enter", Thread.currentThread().getId());
        mAudioManager = AudioManager.class.cast(context.getSystemService(Context.AUDIO_SERVICE));
        mLogger.debug("<{}>ctor() leave", Thread.currentThread().getId());
    }

    @Override
    public void close() {
        mLogger.debug("<{}>close() enter", Thread.currentThread().getId());
        mLogger.debug("<{}>close() leave", Thread.currentThread().getId());
    }

    /**
     * Logs the requested speakerphone state; the current state is not changed.
     *
     * @param on the on
     */
    public void set(final boolean on) {

        // The log separates a request that differs from the current state (marked NOP) from one
        // that already matches it (marked skipped). For example, set(true) while the speaker is
        // off logs get:false set:NOP.
        final boolean speakerphoneOn = mAudioManager.isSpeakerphoneOn();

        if (speakerphoneOn != on) {
            mLogger.debug("<{}>set({}) get:{} set:NOP", Thread.currentThread().getId(), on, speakerphoneOn);
        } else {
            mLogger.debug("<{}>set({}) get:{} skipped", Thread.currentThread().getId(), on, speakerphoneOn);
        }
    }
}
