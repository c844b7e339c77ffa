/*
 * Forwards client log entries to the EventLogger given at construction, rejecting a null logger or
 * a null entry with NullPointerException before anything is passed on.
 */
package jp.co.draratro.agent.client.controller;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.logging.log.SAgentClientLoggingLog;

import jp.co.draratro.agent.client.model.logger.EventLogger;

/**
 * Default Implementation of {@link ClientLogController}
 */
public class ClientLogControllerImpl implements ClientLogController {

    private EventLogger mEventLogger;

    public ClientLogControllerImpl(final EventLogger eventLogger) {
        Preconditions.checkNotNull(eventLogger);
        mEventLogger = eventLogger;
    }

    @Override
    public void logging(final SAgentClientLoggingLog clientLoggingLog) {
        // A null entry fails here, so the logger never receives null.
        Preconditions.checkNotNull(clientLoggingLog);
        mEventLogger.logging(clientLoggingLog);
    }
}
