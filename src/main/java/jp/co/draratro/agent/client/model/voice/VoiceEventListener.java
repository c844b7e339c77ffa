package jp.co.draratro.agent.client.model.voice;

/**
 * Listener of plugin voices coming and going.
 */
public interface VoiceEventListener {

    /**
     * @param voice the added voice
     */
    void onVoiceAdded(OtherVoice voice);

    /**
     * @param voice the removed voice
     */
    void onVoiceRemoved(OtherVoice voice);

    /**
     * @param voice the updated voice
     */
    void onVoiceUpdated(OtherVoice voice);
}
