package com.draratro.csx.sagent.client.service.lib.client_manager_service;

/**
 * Life cycle of one client session in {@link ClientManagerService}.
 */
public enum SessionState {
    DETACHED,
    ATTACHING,
    ATTACHED,
    INITIALIZING,
    INITIALIZED,
    TERMINATING,
    DETACHING
}
