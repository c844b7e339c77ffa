package jp.co.draratro.agent.client.dialog.task.core;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;

/**
 * Arguments of {@link DialogTaskListener#onStart(OnStartArgs)}
 */
public interface OnStartArgs {
    /**
     * Get the error code.
     * <br/>
     * This error code was <b>set by</b> calling {@link #setErrorCode(SAgentErrorCode)}.
     * @return error code as a result
     */
    SAgentErrorCode getErrorCode();

    /**
     * Set the error code.
     * <br/>
     * Reports an error that occurred immediately before starting.<br/>
     * @param errorCode error code
     * @see {@link DialogTaskListener#onStart}
     */
    void setErrorCode(SAgentErrorCode errorCode);
}
