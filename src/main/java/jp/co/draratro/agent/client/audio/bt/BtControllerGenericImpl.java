/*
 * Audio routing for a generic Bluetooth headset. For each usage it sets speakerphone, audio mode
 * and audio focus. It then either brings up headset audio, waits for A2DP, or uses the phone mic
 * and speaker when that is selected. The base class calls internalAcquireAudio and
 * internalReleaseAudio under its lock, and the recorded internal result tells the base whether a
 * release may be delayed.
 */
package jp.co.draratro.agent.client.audio.bt;

import android.content.Context;
import android.media.AudioManager;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.audio.AudioFocus;
import jp.co.draratro.agent.client.audio.AudioMode;
import jp.co.draratro.agent.client.audio.AudioSpeakerphone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BtControllerGenericImpl extends BtControllerBaseImpl {

    @NonNull
    private final Logger mLogger = LoggerFactory.getLogger(BtControllerGenericImpl.class.getSimpleName());

    @NonNull
    private final BtControlItems mControlItems;

    /**
     * Result of the last internalAcquireAudio, cleared at release; it is volatile because
     * releaseAudio reads it outside the lock.
     */
    private volatile boolean mIsInternalAudioAcquired;

    public BtControllerGenericImpl(
            @NonNull final Context context,
            @NonNull final BtControlItems controlItems,
            @NonNull final BtControlListener controlListener
    ) {
        // Type B selects the headset audio controller behind the base's connect and disconnect
        // helpers.
        super(context, controlItems, BtHeadsetAudioControlType.B, controlListener);

        mLogger.debug("ctor() enter");
        this.mControlItems = controlItems;
        mLogger.debug("ctor() leave");
    }

    @Override
    public boolean canBargeIn() {
        return false;
    }

    @Override
    public BtDeviceType getDeviceType() {
        return BtDeviceType.GENERIC;
    }

    @Override
    protected boolean internalAcquireAudio(@NonNull final BtAudioUsage type) throws InterruptedException {
        mLogger.debug("internalAcquireAudio({}) enter", type);

        boolean isSucceeded = false;

        try {
            Preconditions.checkArgument(type != null);

            AudioSpeakerphone audioSpeakerphone = this.mControlItems.getAudioSpeakerphone();
            AudioMode audioMode = this.mControlItems.getAudioMode();
            AudioFocus audioFocus = this.mControlItems.getAudioFocus();
            // isPhoneMicSpeakerSelected is evaluated at each use below, and each evaluation reads
            // the stored preference again.
            switch (type) {
                case IN:
                    // Input with the phone selected drops headset audio and uses the speakerphone,
                    // with exclusive transient focus on the music stream; success is immediate.
                    if (isPhoneMicSpeakerSelected()) {
                        disconnectHeadsetAudio();
                        audioSpeakerphone.set(true);
                        audioMode.setProperly(AudioManager.MODE_IN_COMMUNICATION);
                        audioFocus.request(AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
                        isSucceeded = true;
                    } else {
                        // Input through the headset: speakerphone off, normal mode and exclusive
                        // focus on the voice call stream. It succeeds only if headset audio
                        // connects, with a 500 ms settle time.
                        audioSpeakerphone.set(false);
                        audioMode.setProperly(AudioManager.MODE_NORMAL);
                        audioFocus.request(AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
                        isSucceeded = connectHeadsetAudio(WAIT_FOR_HEADSET_AUDIO_CONNECTION_STABLE);
                    }
                    break;

                case OUT_DEFAULT:
                    // Output uses headset audio only when it is already connected and the phone is
                    // not selected; this path differs from IN only in requesting non-exclusive
                    // transient focus.
                    if (isHeadsetAudioConnected() && !isPhoneMicSpeakerSelected()) {
                        audioSpeakerphone.set(false);
                        audioMode.setProperly(AudioManager.MODE_NORMAL);
                        audioFocus.request(AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                        isSucceeded = connectHeadsetAudio(WAIT_FOR_HEADSET_AUDIO_CONNECTION_STABLE);
                    } else {
                        // Otherwise output goes over A2DP or the phone speaker, with ducking focus
                        // on the music stream. For example, with no phone selection it succeeds
                        // only if A2DP for the headset connects within 3000 ms.
                        disconnectHeadsetAudio();
                        audioSpeakerphone.set(isPhoneMicSpeakerSelected());
                        audioMode.setProperly(AudioManager.MODE_IN_COMMUNICATION);
                        audioFocus.request(
                                AudioManager.STREAM_MUSIC,
                                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
                        );
                        if (isPhoneMicSpeakerSelected()) {
                            isSucceeded = true;
                        } else {
                            isSucceeded = waitForA2dpIsConnected();
                        }
                    }
                    break;

                // Same routing as the OUT_DEFAULT fallback, taken without first checking headset
                // audio.
                case OUT_MUSIC_DUCK:
                    disconnectHeadsetAudio();
                    audioSpeakerphone.set(isPhoneMicSpeakerSelected());
                    audioMode.setProperly(AudioManager.MODE_IN_COMMUNICATION);
                    audioFocus.request(AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
                    if (isPhoneMicSpeakerSelected()) {
                        isSucceeded = true;
                    } else {
                        isSucceeded = waitForA2dpIsConnected();
                    }
                    break;

                // Like OUT_MUSIC_DUCK but requests plain transient focus instead of the ducking
                // variant.
                case OUT_MUSIC:
                    disconnectHeadsetAudio();
                    audioSpeakerphone.set(isPhoneMicSpeakerSelected());
                    audioMode.setProperly(AudioManager.MODE_IN_COMMUNICATION);
                    audioFocus.request(AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    if (isPhoneMicSpeakerSelected()) {
                        isSucceeded = true;
                    } else {
                        isSucceeded = waitForA2dpIsConnected();
                    }
                    break;

                // Unlisted usages leave isSucceeded false.
                default:
                    break;
            }
            // Skipped when an interruption is thrown, so the field keeps its previous value in
            // that case.
            this.mIsInternalAudioAcquired = isSucceeded;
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
            // Cleared before the teardown steps, so it is already false even if a later step
            // throws.
            this.mIsInternalAudioAcquired = false;
            // An interruption during disconnect is logged and swallowed, so mode, speakerphone and
            // focus are still restored.
            try {
                disconnectHeadsetAudio();
            } catch (InterruptedException e) {
                mLogger.debug("RunnableForReleaseAudioImpl#internalReleaseAudio() interrupted");
            }
            this.mControlItems.getAudioMode().unset();
            AudioSpeakerphone audioSpeakerphone = this.mControlItems.getAudioSpeakerphone();
            // Leaves the speakerphone on when the phone mic/speaker is selected and off otherwise.
            audioSpeakerphone.set(isPhoneMicSpeakerSelected());
            this.mControlItems.getAudioFocus().abandon();
        } finally {
            mLogger.debug("RunnableForReleaseAudioImpl#internalReleaseAudio() leave");
        }
    }

    @Override
    protected boolean isInternalAudioAcquired() {
        return this.mIsInternalAudioAcquired;
    }

}
