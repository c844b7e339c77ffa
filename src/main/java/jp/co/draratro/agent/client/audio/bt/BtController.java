package jp.co.draratro.agent.client.audio.bt;

import java.io.Closeable;

/**
 * BT control interface
 */
public interface BtController extends Closeable {
    /**
     * Because this interface extends Closeable, implementations work with try-with-resources, and
     * close() may throw IOException.
     */
    int getActualAudioStreamType();

    /**
     * Audio acquisition.
     *
     * @param usage Audio usage mode
     *
     * @return {@code true} to acquired audio resource with appropriate parameters,
     *         {@code false} otherwise
     * @exception InterruptedException if the current thread is interrupted
     */
    boolean acquireAudio(BtAudioUsage usage) throws InterruptedException;

    /**
     * Audio release.
     *
     * @param isCancelled {@code true} to release audio resources
     *                    ignoring the remaining buffer,
     *                    {@code false} to wait release completion
     *                    after clearing the remaining buffer
     *
     * @return Duration to release actually
     */
    long releaseAudio(boolean isCancelled);

    /**
     * Gets if the audio is actually connected(or connecting) to headset or not.
     *
     * @return {@code true} to headset is {@link BtConnectionState#CONNECTED} or
     *         {@link BtConnectionState#CONNECTING}, {@code false} otherwise
     */
    boolean isHeadsetAudioConnected();

    /**
     * Gets if the phone mic speaker is selected to send audio data or not.
     *
     * @return {@code true} to phone mic speaker is selected,
     *         {@code false} otherwise
     */
    boolean isPhoneMicSpeakerSelected();

    /**
     * Specifies if use the Phone mic speaker as DeviceState.<br>
     * @param isSelected {@code true} to select the phone mic speaker
     */
    void setIsPhoneMicSpeakerSelectedDeviceState(final boolean isSelected);

    /**
     * Gets if can issue voice input.
     *
     * @return {@code true} to voice input is available
     *         {@code false} otherwise
     */
    boolean canBargeIn();

    /**
     * Gets current Device type.
     *
     * @return {@link BtDeviceType}
     */
    BtDeviceType getDeviceType();

}
