/*
 * Holds a single session state that starts at DETACHED. updateState replaces it without any
 * transition check and logs the old and new values. isInitialized is true only for INITIALIZED.
 */
package com.draratro.csx.sagent.client.service.lib.client_manager_service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * セッション状態管理.
 */
public class SessionStateManager {
    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());

    private SessionState mState = SessionState.DETACHED;

    public void updateState(final SessionState state) {
        final SessionState old = mState;
        mState = state;
        mLogger.debug("updateState() {} -> {}", old, state);
    }

    /**
     * 初期化状態か？
     *
     * @return 初期化済みなら true
     */
    public boolean isInitialized() {
        return SessionState.INITIALIZED == mState;
    }
}
