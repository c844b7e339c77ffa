package com.velnenor.hostapp.xer10.voice;

/**
 * Listen voice engine related state change.
 */
public interface VoiceEngineListener {

    /**
     * Notify voice interaction state changed.
     */
    void onVoiceInteractionStateChanged(boolean isStarted);

    /**
     * Notify user confirmation state changed.
     */
    void onUserConfirmationStateChanged(boolean isStarted);

    /**
     * Notify suspend state changed.
     */
    void onSuspendStateChanged(boolean isSuspended);

    /**
     * Notify active voice engine changed.
     *
     * @param previousActiveEngine previous voice engine
     * @param currentActiveEngine  current active voice engine
     */
    void onActiveVoiceEngineChanged(VoiceEngine previousActiveEngine, VoiceEngine currentActiveEngine);

    /**
     * Notify available voice engines changed.
     */
    void onAvailableVoiceEnginesChanged();

}
