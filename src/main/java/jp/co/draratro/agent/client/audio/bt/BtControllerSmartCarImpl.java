/*
 * Maps each BtAudioUsage to a speakerphone state, audio mode and audio focus request, then routes
 * sound either to the phone speaker or over the headset link, and reports whether that route came
 * up. The acquire and release overrides share mControlItems and the mIsInternalAudioAcquired flag.
 * Acquire records its result in that flag, and release clears it before undoing the audio
 * settings. For output usages, OUT_DEFAULT uses the headset only when headset audio is already
 * connected. OUT_MUSIC and OUT_MUSIC_DUCK always take the speaker path.
 */
package jp.co.draratro.agent.client.audio.bt;

import android.content.Context;
import android.media.AudioManager;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.audio.AudioFocus;
import jp.co.draratro.agent.client.audio.AudioMode;
import jp.co.draratro.agent.client.audio.AudioSpeakerphone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bluetooth Controller Implementation Class at car
 *
 * Partial implementation of Bluetooth Control
 */
public final class BtControllerSmartCarImpl extends BtControllerBaseImpl{
    /**
     * Supplies the speakerphone, mode and focus objects that every acquire and release
     * reconfigures.
     */
    private final BtControlItems mControlItems;
    private final Logger mLogger = LoggerFactory.getLogger(BtControllerSmartCarImpl.class.getSimpleName());
    /**
     * Volatile so that a value written by acquire or release on one thread is seen by a reader of
     * isInternalAudioAcquired on another thread.
     */
    private volatile boolean mIsInternalAudioAcquired;

    /**
     * Constructor
     *
     * @param context Application Content
     * @param controlItems BtControlItems
     * @param listener Listener
     */
    public BtControllerSmartCarImpl(Context context, BtControlItems controlItems, BtControlListener listener) {
        // Hands BtHeadsetAudioControlType.B to the base class, the value that enum labels as the
        // BluetoothHeadset API.
        super(context, controlItems, BtHeadsetAudioControlType.B, listener);
        mLogger.debug("ctor() enter");
        mControlItems = controlItems;
        mLogger.debug("ctor() leave");
    }

    @Override
    public BtDeviceType getDeviceType() {
        return BtDeviceType.AMURO;
    }

    @Override
    protected boolean internalAcquireAudio(BtAudioUsage audioUsage) throws InterruptedException {
        mLogger.debug("internalAcquireAudio({}) enter", audioUsage);
        boolean isSucceeded = false;
        try {
            // A null usage throws IllegalArgumentException before any audio state is touched, and
            // the finally block logs isSucceeded as false.
            Preconditions.checkArgument(audioUsage != null);
            AudioSpeakerphone audioSpeakerphone = mControlItems.getAudioSpeakerphone();
            AudioMode audioMode = mControlItems.getAudioMode();
            AudioFocus audioFocus = mControlItems.getAudioFocus();
            switch (audioUsage) {
                case IN:
                    // Speaker path for input: headset audio is disconnected, the speakerphone is
                    // turned on, communication mode is set, and exclusive transient focus is
                    // requested on the music stream. It succeeds without waiting.
                    if (isPhoneMicSpeakerSelected()) {
                        disconnectHeadsetAudio();
                        audioSpeakerphone.set(true);
                        audioMode.setProperly(AudioManager.MODE_IN_COMMUNICATION);
                        audioFocus.request(AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
                        isSucceeded = true;
                    } else {
                        audioSpeakerphone.set(false);
                        audioMode.setProperly(AudioManager.MODE_NORMAL);
                        audioFocus.request(AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
                        isSucceeded = connectHeadsetAudio(500L);
                    }
                    break;
                case OUT_DEFAULT:
                    // Reuses the headset only when its audio is already up and the phone
                    // mic/speaker is not selected. For example, with the headset disconnected and
                    // the phone not selected, this takes the speaker path, and success depends on
                    // waitForA2dpIsConnected().
                    if (!isHeadsetAudioConnected()  || isPhoneMicSpeakerSelected()) {
                        disconnectHeadsetAudio();
                        audioSpeakerphone.set(true);
                        audioMode.setProperly(AudioManager.MODE_IN_COMMUNICATION);
                        audioFocus.request(AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
                        // The || short-circuits, so when the phone mic/speaker is selected,
                        // waitForA2dpIsConnected() is never called and the result is true.
                        isSucceeded = isPhoneMicSpeakerSelected() || waitForA2dpIsConnected();
                    } else {
                        audioSpeakerphone.set(false);
                        audioMode.setProperly(AudioManager.MODE_NORMAL);
                        // Unlike input, this requests plain transient focus on the voice-call
                        // stream, not exclusive focus.
                        audioFocus.request(AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                        isSucceeded = connectHeadsetAudio(500L);
                    }
                    break;
                case OUT_MUSIC:
                    // OUT_MUSIC ignores any existing headset link and always disconnects it, using
                    // the speaker path with transient focus.
                    disconnectHeadsetAudio();
                    audioSpeakerphone.set(true);
                    audioMode.setProperly(AudioManager.MODE_IN_COMMUNICATION);
                    audioFocus.request(AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    isSucceeded = isPhoneMicSpeakerSelected() || waitForA2dpIsConnected();
                    break;
                case OUT_MUSIC_DUCK:
                    // Same as OUT_MUSIC except that focus is requested with the may-duck hint.
                    disconnectHeadsetAudio();
                    audioSpeakerphone.set(true);
                    audioMode.setProperly(AudioManager.MODE_IN_COMMUNICATION);
                    audioFocus.request(AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
                    isSucceeded = isPhoneMicSpeakerSelected() || waitForA2dpIsConnected();
                    break;
                // Any usage not listed leaves isSucceeded false, and that false is still stored in
                // the flag.
                default:
                    // processing by outer of case block
                    break;
            }
            // Reached only when the switch completes. An InterruptedException from a connect or
            // wait skips this line and leaves the previous flag value in place.
            mIsInternalAudioAcquired = isSucceeded;
        } catch (InterruptedException e) {
            mLogger.debug("internalAcquireAudio() interrupted");
            // Rethrown so the caller sees the interruption; the finally block still logs the
            // outcome.
            throw e;
        } finally {
            mLogger.debug("internalAcquireAudio() leave isSucceeded:{}", isSucceeded);
        }
        return isSucceeded;
    }

    @Override
    protected void internalReleaseAudio() {
        try {
            mLogger.debug("RunnableForReleaseAudioImpl#internalReleaseAudio() enter");
            // Cleared first, so isInternalAudioAcquired() reports false even if a later step
            // throws.
            mIsInternalAudioAcquired = false;
            try {
                // An interruption here is only logged, so the mode, speakerphone and focus are
                // still reset below.
                disconnectHeadsetAudio();
            } catch (InterruptedException e) {
                mLogger.debug("RunnableForReleaseAudioImpl#internalReleaseAudio() interrupted");
            }
            mControlItems.getAudioMode().unset();
            // After release, the speakerphone stays on only when the phone mic/speaker is
            // selected.
            mControlItems.getAudioSpeakerphone().set(isPhoneMicSpeakerSelected());
            mControlItems.getAudioFocus().abandon();
        } finally {
            mLogger.debug("RunnableForReleaseAudioImpl#internalReleaseAudio() leave");
        }
    }

    @Override
    protected boolean isInternalAudioAcquired() {
        return mIsInternalAudioAcquired;
    }

    @Override
    public boolean canBargeIn() {
        return false;
    }
}
