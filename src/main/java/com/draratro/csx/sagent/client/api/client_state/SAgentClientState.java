package com.draratro.csx.sagent.client.api.client_state;

/**
 * State of the speech agent client as the user sees it (recognizing, speaking, processing...).
 */
public enum SAgentClientState {
    UNINITIALIZED,
    STOPPED_RECOGNITION_INHIBITED,
    SPEAKING_RECOGNITION_INHIBITED,
    PROCESSING,
    STOPPED,
    SPEAKING,
    RECOGNIZING
}
