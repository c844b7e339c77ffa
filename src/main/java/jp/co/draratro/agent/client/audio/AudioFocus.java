/*
 * Wraps the system audio service to request and abandon audio focus for the caller. It also relays
 * the system's focus-change callbacks to an optional listener as AudioFocusChange values. The
 * constructor looks up the AudioManager once. request and abandon both pass the same inner
 * callback object, which is how the system matches an abandon to the earlier request. Focus
 * changes arrive on that inner callback, which converts the raw integer and forwards it. close
 * only logs, so nothing is released there.
 */
package jp.co.draratro.agent.client.audio;

import android.content.Context;
import android.media.AudioManager;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Audio focus manager.
 */
public final class AudioFocus implements Closeable {

    /**
     * Maps the three transient duration hints to readable names, used only in the request log
     * line. Any other hint, including plain AUDIOFOCUS_GAIN, logs as null.
     */
    private static final Map<Integer, String> DURATION_HINT_MAP = new HashMap<>();

    static {
        DURATION_HINT_MAP.put(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, "GAIN_TRANSIENT");
        DURATION_HINT_MAP.put(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE, "GAIN_TRANSIENT_EXCLUSIVE");
        DURATION_HINT_MAP.put(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, "GAIN_TRANSIENT_MAY_DUCK");
    }

    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());
    private final AudioManager mAudioManager;
    private final AudioFocusListener mAudioFocusListener;
    /**
     * Created once per instance and kept for its lifetime. abandonAudioFocus identifies the
     * request to drop by this listener object, so a new object per call would not match.
     */
    private final AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener
                                        = new OnAudioFocusChangeListenerImpl();

    /**
     * The Audio focus listener.
     */
    public interface AudioFocusListener {
        /**
         * Call when audio focus is gained/lost.
         *
         * @param focusChange the focus change
         */
        void onAudioFocusChange(AudioFocusChange focusChange);
    }

    /**
     * Instantiates a new Audio focus.
     *
     * @param context             the context
     * @param audioFocusListener  the audio focus listener
     */
    public AudioFocus(final Context context, final AudioFocusListener audioFocusListener) {
        mLogger.debug("<{}>ctor() enter", Thread.currentThread().getId());

        mAudioManager = AudioManager.class.cast(context.getSystemService(Context.AUDIO_SERVICE));
        // May be null; focus changes are then only logged.
        mAudioFocusListener = audioFocusListener;

        mLogger.debug("<{}>ctor() leave", Thread.currentThread().getId());
    }

    @Override
    public void close() {
        mLogger.debug("<{}>close() enter", Thread.currentThread().getId());
        mLogger.debug("<{}>close() leave", Thread.currentThread().getId());
    }

    /**
     * Request int.
     *
     * @param streamType   the stream type
     * @param durationHint the duration hint(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK or
     *                     AudioManager.AUDIOFOCUS_GAIN_TRANSIENT or
     *                     AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
     * @return the audio focus result(AudioManager.AUDIOFOCUS_REQUEST_GRANTED or AudioManager.AUDIOFOCUS_REQUEST_FAILED)
     */
    public int request(final int streamType, final int durationHint) {
        mLogger.debug("<{}>request(streamType:{} durationHint:{}) enter", Thread.currentThread().getId(), streamType,
                        DURATION_HINT_MAP.get(durationHint));
        // The result is returned unchanged, so the caller must handle AUDIOFOCUS_REQUEST_FAILED
        // itself.
        final int audioFocusResult
                = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener, streamType, durationHint);
        mLogger.debug("<{}>request() leave {}", Thread.currentThread().getId(), audioFocusResult);

        return audioFocusResult;
    }

    /**
     * Abandon int.
     *
     * @return the audio focus result(AudioManager.AUDIOFOCUS_REQUEST_GRANTED or AudioManager.AUDIOFOCUS_REQUEST_FAILED)
     */
    public int abandon() {
        mLogger.debug("<{}>abandon() enter", Thread.currentThread().getId());
        final int result = mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
        mLogger.debug("<{}>abandon() leave {}", Thread.currentThread().getId(), result);

        return result;
    }

    /**
     * OnAudioFocusChangeListener implementation.
     */
    private final class OnAudioFocusChangeListenerImpl implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(final int focusChange) {
            mLogger.debug("<{}>{}#onAudioFocusChange({})",
                    Thread.currentThread().getId(),
                    getClass().getSimpleName(),
                    AudioFocusChange.fromInt(focusChange)
            );

            // fromInt returns null for any code that is not one of the four AudioFocusChange
            // constants, so in that case the listener receives null.
            if (mAudioFocusListener != null) {
                mAudioFocusListener.onAudioFocusChange(AudioFocusChange.fromInt(focusChange));
            }
        }
    }

}
