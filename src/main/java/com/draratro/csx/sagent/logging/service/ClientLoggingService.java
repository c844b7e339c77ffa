package com.draratro.csx.sagent.logging.service;

import com.draratro.csx.sagent.fw.messaging.service.SAgentService;
import com.draratro.csx.sagent.logging.log.SAgentClientLog;

/**
 * Receives the client's logs (crash reports and logging logs).
 */
public interface ClientLoggingService extends SAgentService {

    void logging(SAgentClientLog clientLog);
}
