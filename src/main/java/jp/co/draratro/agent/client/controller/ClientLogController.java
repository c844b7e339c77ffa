package jp.co.draratro.agent.client.controller;

import com.draratro.csx.sagent.logging.log.SAgentClientLoggingLog;

/**
 * Class for operate to log model.
 */
public interface ClientLogController extends SAgentController {
    /**
     * Logging.
     *
     * @param clientLoggingLog SAgentClientLoggingLog.
     */
    void logging(SAgentClientLoggingLog clientLoggingLog);
}
