/*
 * Holds the error code that a start listener may report. It starts at NO_ERROR, so a listener that
 * sets nothing reads as success.
 */
package jp.co.draratro.agent.client.dialog.task.impl;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import jp.co.draratro.agent.client.dialog.task.core.OnStartArgs;

/**
 * Implementation of {@link OnStartArgs}
 */
public final class OnStartArgsImpl implements OnStartArgs {
    /** Error code. */
    private SAgentErrorCode mErrorCode = SAgentErrorCode.NO_ERROR;

    @Override
    public SAgentErrorCode getErrorCode() {
        return mErrorCode;
    }

    @Override
    public void setErrorCode(SAgentErrorCode errorCode) {
        // The last value set is the one kept.
        mErrorCode = errorCode;
    }
}
