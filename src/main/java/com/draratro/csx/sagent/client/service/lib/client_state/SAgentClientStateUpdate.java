package com.draratro.csx.sagent.client.service.lib.client_state;

/**
 * One change reported to {@link SAgentClientStateManager}; a set of them updates its state table.
 */
public enum SAgentClientStateUpdate {
    INITIALIZE_UNDONE,
    INITIALIZE_DONE,
    RECOGNIZE_INHIBITED,
    RECOGNIZE_STOPPED,
    RECOGNIZE_RUNNING,
    SPEAK_STOPPED,
    SPEAK_RUNNING,
    PROCESS_STOPPED,
    PROCESS_RUNNING
}
