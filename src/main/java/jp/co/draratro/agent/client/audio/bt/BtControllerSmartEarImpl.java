/*
 * Maps each BtAudioUsage to a speakerphone state, audio mode and focus request, then opens either
 * the phone speaker route or the headset link. The outcome is kept in a volatile flag that release
 * clears. Input and all three output usages choose their route only from
 * isPhoneMicSpeakerSelected(). On the speaker route success is immediate, with no A2DP wait, while
 * on the headset route success is the result of connectHeadsetAudio(500L). Release drops the
 * headset link, unsets the mode, sets the speakerphone to match the phone selection and abandons
 * focus.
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
 * Bluetooth Controller Implementation Class for KIZI
 *
 * Partial implementation of Bluetooth Control
 */
public final class BtControllerSmartEarImpl extends BtControllerBaseImpl{
    /**
     * Shared by acquire and release to reach the speakerphone, mode and focus objects.
     */
    private final BtControlItems mControlItems;
    private final Logger mLogger = LoggerFactory.getLogger(BtControllerSmartEarImpl.class.getSimpleName());
    /**
     * Volatile so that a write from acquire or release is visible to a reader of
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
    public BtControllerSmartEarImpl(Context context, BtControlItems controlItems, BtControlListener listener) {
        super(context, controlItems, BtHeadsetAudioControlType.B, listener);
        mLogger.debug("ctor() enter");
        mControlItems = controlItems;
        mLogger.debug("ctor() leave");
    }

    @Override
    public BtDeviceType getDeviceType() {
        return BtDeviceType.KIZI;
    }

    @Override
    protected boolean internalAcquireAudio(BtAudioUsage audioUsage) throws InterruptedException {
        mLogger.debug("internalAcquireAudio({}) enter", audioUsage);
        boolean isSucceeded = false;
        try {
            // A null usage fails here with IllegalArgumentException before any audio change, and
            // is logged as unsucceeded.
            Preconditions.checkArgument(audioUsage != null);
            AudioSpeakerphone audioSpeakerphone = mControlItems.getAudioSpeakerphone();
            AudioMode audioMode = mControlItems.getAudioMode();
            AudioFocus audioFocus = mControlItems.getAudioFocus();
            switch (audioUsage) {
                case IN:
                    // Speaker route: headset audio is dropped, and exclusive transient focus is
                    // taken on the music stream in communication mode. Success is set directly.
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
                case OUT_MUSIC:
                case OUT_MUSIC_DUCK:
                    // All output usages share one decision. Unlike input, they request
                    // non-exclusive transient focus on either route.
                    if (isPhoneMicSpeakerSelected()) {
                        disconnectHeadsetAudio();
                        audioSpeakerphone.set(true);
                        audioMode.setProperly(AudioManager.MODE_IN_COMMUNICATION);
                        audioFocus.request(AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                        isSucceeded = true;
                    } else {
                        audioSpeakerphone.set(false);
                        audioMode.setProperly(AudioManager.MODE_NORMAL);
                        audioFocus.request(AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                        // A new headset link is opened here even if none was up before.
                        isSucceeded = connectHeadsetAudio(500L);
                    }
                    break;
                // An unlisted usage leaves isSucceeded false, and that value is stored.
                default:
                    // processing by outer of case block
                    break;
            }
            // Skipped when an InterruptedException escapes, so the flag keeps its earlier value in
            // that case.
            mIsInternalAudioAcquired = isSucceeded;
        } catch (InterruptedException e) {
            mLogger.debug("internalAcquireAudio() interrupted");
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
            // Cleared before teardown, so a failure in a later step cannot leave the flag reading
            // true.
            mIsInternalAudioAcquired = false;
            try {
                // An interruption is only logged, so the remaining resets still run.
                disconnectHeadsetAudio();
            } catch (InterruptedException e) {
                mLogger.debug("RunnableForReleaseAudioImpl#internalReleaseAudio() interrupted");
            }
            mControlItems.getAudioMode().unset();
            // The speakerphone is left on only if the phone mic/speaker is selected.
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
        return true;
    }
}
