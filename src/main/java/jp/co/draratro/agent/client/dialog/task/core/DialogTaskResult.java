package jp.co.draratro.agent.client.dialog.task.core;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;

/**
 * DialogTaskResult.
 */
public interface DialogTaskResult {
    /**
     * Get the error code as a result of DialogTask.
     * @return error code
     */
    SAgentErrorCode getErrorCode();
}
