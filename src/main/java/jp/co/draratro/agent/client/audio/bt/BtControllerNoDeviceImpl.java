/*
 * Audio routing used when no Bluetooth device type is given. Every listed usage goes to the phone
 * mic and speakerphone in communication mode on the music stream, and succeeds without waiting;
 * the usage only chooses the audio focus type. Because this controller reports the phone
 * mic/speaker as always selected, the base class reuses an existing acquisition instead of
 * re-acquiring.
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

public final class BtControllerNoDeviceImpl extends BtControllerBaseImpl {

    @NonNull
    private final Logger mLogger = LoggerFactory.getLogger(BtControllerNoDeviceImpl.class.getSimpleName());

    @NonNull
    private final BtControlItems mControlItems;

    /**
     * Read by the base to decide whether releaseAudio may delay; since every listed usage
     * succeeds, it is true after any such acquire.
     */
    private volatile boolean mIsInternalAudioAcquired;

    public BtControllerNoDeviceImpl(
            @NonNull final Context context,
            @NonNull final BtControlItems controlItems,
            @NonNull final BtControlListener controlListener
    ) {
        // With the NOP control type, the disconnect calls below still go through the base helper
        // and report DISCONNECTING and DISCONNECTED to the listener.
        super(context, controlItems, BtHeadsetAudioControlType.NOP, controlListener);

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
        // Null matches the factory's branch for a missing device type.
        return null;
    }

    @Override
    public boolean isPhoneMicSpeakerSelected() {
        // Ignores the device state and stored preference. As a result, acquireAudio's
        // already-acquired check always skips re-acquisition.
        return true;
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
            switch (type) {
                // Input requests exclusive transient focus.
                case IN:
                    disconnectHeadsetAudio();
                    audioSpeakerphone.set(true);
                    audioMode.setProperly(AudioManager.MODE_IN_COMMUNICATION);
                    audioFocus.request(AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
                    isSucceeded = true;
                    break;

                // Both output usages that allow ducking share one path with MAY_DUCK focus.
                case OUT_DEFAULT:
                case OUT_MUSIC_DUCK:
                    disconnectHeadsetAudio();
                    audioSpeakerphone.set(true);
                    audioMode.setProperly(AudioManager.MODE_IN_COMMUNICATION);
                    audioFocus.request(AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
                    isSucceeded = true;
                    break;

                // Music output requests transient focus without ducking and is otherwise the same
                // as the path above.
                case OUT_MUSIC:
                    disconnectHeadsetAudio();
                    audioSpeakerphone.set(true);
                    audioMode.setProperly(AudioManager.MODE_IN_COMMUNICATION);
                    audioFocus.request(AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    isSucceeded = true;
                    break;

                default:
                    break;
            }
            // Stays false for unlisted usages and is left unchanged on interruption.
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
            // Same teardown as the generic controller, except the speakerphone is always left on.
            this.mIsInternalAudioAcquired = false;
            // An interruption during disconnect is swallowed, so mode, speakerphone and focus are
            // still restored.
            try {
                disconnectHeadsetAudio();
            } catch (InterruptedException e) {
                mLogger.debug("RunnableForReleaseAudioImpl#internalReleaseAudio() interrupted");
            }
            this.mControlItems.getAudioMode().unset();
            AudioSpeakerphone audioSpeakerphone = this.mControlItems.getAudioSpeakerphone();
            audioSpeakerphone.set(true);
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
