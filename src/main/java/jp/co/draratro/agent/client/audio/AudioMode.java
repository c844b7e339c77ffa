/*
 * Switches the system audio mode between normal and a voice-call mode, and skips the system call
 * when the mode already matches. The constructor decides once which mode voice-call streams get:
 * in-communication mode, or normal mode on releases before Lollipop where the reflectively read
 * device model equals one fixed model string. setProperly picks the mode from a stream type and
 * delegates to set, while unset returns to normal. set and unset are synchronized on the instance,
 * so each read-compare-write runs as one step. close only logs.
 */
package jp.co.draratro.agent.client.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.support.annotation.NonNull;

import java.io.Closeable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Audio mode manager.
 */
public final class AudioMode implements Closeable {

    private static final Logger LOGGER = LoggerFactory.getLogger(AudioMode.class.getSimpleName());

    private final AudioManager mAudioManager;
    /**
     * Fixed at construction; only setProperly reads it, and only for STREAM_VOICE_CALL.
     */
    private final int mProperlyAudioModeForVoiceCall;

    /**
     * Instantiates a new Audio mode manager.
     *
     * @param context the context
     */
    public AudioMode(final Context context) {
        LOGGER.debug("ctor() enter");
        mAudioManager = AudioManager.class.cast(context.getSystemService(Context.AUDIO_SERVICE));
        // The && short-circuits, so the reflective model lookup runs only on pre-Lollipop
        // releases. If that lookup fails it yields an empty string, the comparison is false, and
        // in-communication mode is chosen.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
               && "SOL23".equals(getPhoneModelName())) {
            // SOL23 before Lollipop uses MODE_NORMAL for voice calls
            mProperlyAudioModeForVoiceCall = AudioManager.MODE_NORMAL;
        } else {
            mProperlyAudioModeForVoiceCall = AudioManager.MODE_IN_COMMUNICATION;
        }
        LOGGER.debug("ctor() mProperlyAudioModeForVoiceCall:{}", toAudioModeString(mProperlyAudioModeForVoiceCall));
        LOGGER.debug("ctor() leave");
    }

    @Override
    public void close() {
        LOGGER.debug("close() enter");
        LOGGER.debug("close() leave");
    }

    /**
     * Sets audio mode. If current mode is same, then nothing will be changed and return immediately.
     *
     * @param mode the audio mode
     */
    public synchronized void set(final int mode) {
        // Reading the current mode first avoids a setMode call when nothing would change. Because
        // the method is synchronized, no other set or unset on this instance can run between this
        // read and the write.
        final int getAudioMode = mAudioManager.getMode();
        final boolean shouldSet = getAudioMode != mode;
        if (shouldSet) {
            LOGGER.debug("set() get:{} set:{}", toAudioModeString(getAudioMode), toAudioModeString(mode));

            mAudioManager.setMode(mode);
        } else {
            LOGGER.debug("set() get:{} set:skipped", toAudioModeString(getAudioMode));
        }
    }

    /**
     * Set properly audio mode.
     *
     * @param streamType the stream type
     */
    public void setProperly(final int streamType) {
        LOGGER.debug("setProperly(streamType:{})", streamType);
        // Any stream other than STREAM_VOICE_CALL gets MODE_NORMAL. For example, STREAM_MUSIC
        // yields normal mode, while STREAM_VOICE_CALL yields the mode chosen in the constructor.
        final int mode = streamType != AudioManager.STREAM_VOICE_CALL
                                ? AudioManager.MODE_NORMAL : mProperlyAudioModeForVoiceCall;
        set(mode);
    }

    /**
     * Unsets audio mode immediately.
     */
    public synchronized void unset() {
        final int getAudioMode = mAudioManager.getMode();
        final boolean shouldSet = getAudioMode != AudioManager.MODE_NORMAL;
        if (shouldSet) {
            LOGGER.debug("unsetNow() get:{} set:{}", toAudioModeString(getAudioMode),
                    toAudioModeString(AudioManager.MODE_NORMAL));
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        } else {
            LOGGER.debug("unsetNow() get:{} set:skipped", toAudioModeString(getAudioMode));
        }
    }

    @NonNull
    private static String toAudioModeString(final int mode) {
        final String modeStr;
        // Modes without a case here fall back to their decimal value, so the log line always has
        // text.
        switch (mode) {
        case AudioManager.MODE_IN_CALL:
            modeStr = "IN_CALL";
            break;
        case AudioManager.MODE_IN_COMMUNICATION:
            modeStr = "IN_COMMUNICATION";
            break;
        case AudioManager.MODE_NORMAL:
            modeStr = "NORMAL";
            break;
        case AudioManager.MODE_RINGTONE:
            modeStr = "RINGTONE";
            break;
        default:
            modeStr = Integer.toString(mode);
            break;
        }
        return modeStr;
    }

    @NonNull
    private static String getPhoneModelName() {
        LOGGER.debug("getPhoneModelName() enter");
        String phoneModelName = "";
        try {
            final Class<String> classString = String.class;
            // SystemProperties is not in the public SDK, so it is looked up by name and its static
            // get(String) is called reflectively. The receiver passed to invoke is ignored for a
            // static method.
            final Class<?> classSystemProperties = Class.forName("android.os.SystemProperties");
            final Method methodGet = classSystemProperties.getMethod("get", new Class[]{classString});
            final Object objectModelName = methodGet.invoke(classSystemProperties, new Object[]{"ro.product.model"});
            phoneModelName = classString.cast(objectModelName);
        } catch (final ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException | ClassCastException e) {
            // Every listed reflective failure is logged and swallowed, leaving the empty default
            // as the result.
            LOGGER.debug("getPhoneModelName() {} {}", e.getClass().getSimpleName(), e.getMessage());
        }
        LOGGER.debug("getPhoneModelName() leave {}", phoneModelName);
        return phoneModelName;
    }
}
