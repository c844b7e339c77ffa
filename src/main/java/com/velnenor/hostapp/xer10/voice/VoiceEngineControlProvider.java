package com.velnenor.hostapp.xer10.voice;

/**
 * Provides control functions relate to VoiceEngine.
 */
public interface VoiceEngineControlProvider {

    /**
     * TTS key definitions.
     */
    enum SAgentTtsKey {
        /**
         * VoiceEngineController.requestSAgentStartTts passes each key unchanged to every
         * registered provider. A key added here therefore reaches every provider implementation.
         */
        LONG_PRESS_ALERT,
        FOTA_TRANSFERRING_COMPLETE_NOTIFICATION,
        VOLUME_SAMPLE,
    }

    /**
     * Notify SAgent to start voice command.
     */
    void requestSAgentVoiceCommand();

    /**
     * Notify voice engine to re-scan companion apps.
     */
    void refreshAvailableCompanionApps();

    /**
     * Request SAgent to clear latency data.
     */
    void requestSAgentClearLatencyData();

    /**
     * Request SAgent to check new version.
     */
    void requestSAgentCheckNewVersion();

    /**
     * Request SAgent to start tts.
     *
     * @param ttsKey tts key
     */
    void requestSAgentStartTts(VoiceEngineControlProvider.SAgentTtsKey ttsKey);

    /**
     * Request SAgent to stop tts.
     */
    void requestSAgentStopTts();

    /**
     * Request SAgent accessory status ready.
     *
     * @param isReady flag indicates accessory is ready
     */
    void requestSAgentAccessoryStatusReady(boolean isReady);

    /**
     * Notify voice engine that tutorial screen status change.
     *
     * @param isActive flag indicates tutorial screen status
     */
    void setTutorialScreenActive(boolean isActive);
}
