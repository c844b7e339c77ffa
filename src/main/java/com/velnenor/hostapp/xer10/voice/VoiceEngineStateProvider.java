package com.velnenor.hostapp.xer10.voice;

/**
 * Provide state for voice engine.
 */
public interface VoiceEngineStateProvider {

    /**
     * @return true if voice interaction started, false otherwise.
     */
    boolean isVoiceInteractionStarted();

    /**
     * @return return true if user confirmation started, false otherwise.
     */
    boolean isUserConfirmationStarted();
}
