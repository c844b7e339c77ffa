package com.velnenor.hostapp.xer10.voice;

/**
 * Listen voice engine connection state change.
 */
public interface VoiceEngineConnectionListener {

    /**
     * Notify voice engine connection state changed.
     *
     * @param voiceEngine connect voice engine
     */
    void onVoiceEngineConnected(VoiceEngine voiceEngine);

    /**
     * Notify voice engine connection state changed.
     *
     * @param voiceEngine disconnect voice engine
     */
    void onVoiceEngineDisconnected(VoiceEngine voiceEngine);
}
