package jp.co.draratro.agent.client.audio.bt;

/**
 * Interface of Bluetooth Audio Connction COntroller
 */
public interface BtHeadsetAudioController {
    /**
     * Checks whether bluetooth headset audio is connected or not.
     *
     * @return true if audio is connected, false otherwise
     */
    boolean isConnected();

    /**
     * Connects bluethooth headset audio.
     *
     * @param stableDelayTime msec delay after audio-connected
     * @return true if audio is connected, false otherwise
     * @throws InterruptedException Interrupted bluethooth processing
     */
    boolean connect(long stableDelayTime) throws InterruptedException;

    /**
     * Disconnects bluethooth headset audio.
     *
     * @return true if audio is disconnected, false otherwise
     * @throws InterruptedException Interrupted bluethooth processing
     */
    boolean disconnect() throws InterruptedException;
}
