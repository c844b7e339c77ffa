/*
 * Mutes and unmutes one audio stream through the system AudioManager and shares one object per
 * context and stream type. getInstance looks the object up in a static map, or creates it, under a
 * key that packs the context hash and the stream type. mute and unmute then skip any call that
 * would not change the stream's state. Below Android M they rely on the object's own flag around
 * setStreamMute; on M and later they read the stream's current state from AudioManager and call
 * adjustStreamVolume.
 */
package com.draratro.csx.sagent.common.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AudioMuting Utility class
 */
public final class AudioMuting {
    private final static Logger LOGGER = LoggerFactory.getLogger(AudioMuting.class.getSimpleName());

    /**
     * Guarded by the class lock that getInstance takes. Entries are added but never removed, so
     * each object stays reachable for as long as the class is loaded.
     */
    private static final Map<Long, AudioMuting> INSTANCE_MAP = new HashMap<Long, AudioMuting>();

    private final AudioManager mAudioManager;
    private final int mStreamType;

    /**
     * Read and written only on the pre-M path. On M and later it stays false whatever the stream's
     * actual state.
     */
    private boolean mIsMuted;

    /**
     * The context hash goes in the upper 32 bits and the stream type in the lower 32; for example,
     * hash 0x1A2B and stream type 3 give 0x00001A2B00000003.
     */
    private static long getInstanceMapKey(Context context, int streamType) {
        return (((long) context.hashCode()) << 32) | streamType;
    }

    /**
     * Static and synchronized, so the lookup and the insertion happen as one step and two threads
     * asking for the same key get the same object.
     */
    public synchronized static AudioMuting getInstance(
            Context context, int streamType) {

        // The finally block writes the leave log even when construction throws.
        try {
            LOGGER.debug("<{}>getInstance(streamType:{}) enter",
                    Thread.currentThread().getId(), streamType);
            long key = getInstanceMapKey(context, streamType);
            AudioMuting instance = INSTANCE_MAP.get(key);
            if (instance == null) {
                LOGGER.debug("<{}>getInstance() instance {} not exists then new",
                        Thread.currentThread().getId(), Long.toHexString(key));
                instance = new AudioMuting(context, streamType);
                INSTANCE_MAP.put(key, instance);
            } else {
                LOGGER.debug("<{}>getInstance() instance {} already exists",
                        Thread.currentThread().getId(), Long.toHexString(key));
            }
            return instance;
        } finally {
            LOGGER.debug("<{}>getInstance() leave", Thread.currentThread().getId());
        }
    }

    private AudioMuting(Context context, int streamType) {
        LOGGER.debug("<{}>ctor(streamType:{}) enter",
                Thread.currentThread().getId(), streamType);
        mStreamType = streamType;
        // The cast throws ClassCastException if the returned service is not an AudioManager.
        mAudioManager = AudioManager.class.cast(context.getSystemService(Context.AUDIO_SERVICE));
        LOGGER.debug("<{}>ctor() leave", Thread.currentThread().getId());
    }

    public synchronized void mute() {
        // Pre-M path: the flag makes sure this object issues at most one setStreamMute(true)
        // before a matching setStreamMute(false), however often mute is called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!mIsMuted) {
                LOGGER.debug("<{}>mute({}) setStreamMute(true)",
                        Thread.currentThread().getId(), mStreamType, mIsMuted);
                mAudioManager.setStreamMute(mStreamType, true);
                mIsMuted = true;
            } else {
                LOGGER.debug("<{}>mute({}) already muted, skipped",
                        Thread.currentThread().getId(), mStreamType, mIsMuted);
            }
        } else {
            // On M and later the choice follows the stream's real state, so a stream already muted
            // by other code is left as it is here.
            if (!mAudioManager.isStreamMute(mStreamType)) {
                LOGGER.debug("<{}>mute({}) adjustStreamVolume(MUTE)",
                        Thread.currentThread().getId(), mStreamType);
                mAudioManager.adjustStreamVolume(mStreamType, AudioManager.ADJUST_MUTE, 0);
            } else {
                LOGGER.debug("<{}>mute({}) already muted, skipped",
                        Thread.currentThread().getId(), mStreamType);
            }
        }
    }

    public synchronized void unmute() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Pre-M, only a mute set through this object is undone; a mute applied elsewhere
            // leaves the flag false, so it is not cleared here.
            if (mIsMuted) {
                LOGGER.debug("<{}>unmute({}) setStreamMute(false)",
                        Thread.currentThread().getId(), mStreamType);
                mAudioManager.setStreamMute(mStreamType, false);
                mIsMuted = false;
            } else {
                LOGGER.debug("<{}>unmute({}) already unmuted, skipped",
                        Thread.currentThread().getId(), mStreamType, mIsMuted);
            }
        } else {
            // Here unmute acts on the system state, so it also clears a mute that another
            // component set.
            if (mAudioManager.isStreamMute(mStreamType)) {
                LOGGER.debug("<{}>unmute({}) adjustStreamVolume(UNMUTE)",
                        Thread.currentThread().getId(), mStreamType);
                mAudioManager.adjustStreamVolume(mStreamType, AudioManager.ADJUST_UNMUTE, 0);
            } else {
                LOGGER.debug("<{}>unmute({}) already unmuted, skipped",
                        Thread.currentThread().getId(), mStreamType);
            }
        }
    }
}
