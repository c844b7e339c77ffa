/*
 * Forwards client event logs to the ClientManager given at construction, after rejecting a null
 * log and writing it at trace level.
 */
package jp.co.draratro.agent.client.model.logger;

import static com.google.common.base.Preconditions.checkNotNull;

import android.support.annotation.NonNull;

import com.draratro.csx.sagent.client.client_manager.ClientManager;
import com.draratro.csx.sagent.logging.log.SAgentClientLoggingLog;

import jp.co.draratro.agent.client.model.DialogCoreManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventLogger implements DialogCoreManager {
    private Logger mLogger = LoggerFactory.getLogger(EventLogger.class);

    private ClientManager mClientManager;

    public EventLogger(final ClientManager client) {
        checkNotNull(client);
        mClientManager = client;
    }

    public void logging(@NonNull final SAgentClientLoggingLog eventLog) {
        // A null log throws NullPointerException, and nothing is forwarded.
        checkNotNull(eventLog);

        mLogger.trace("logging() : eventLog={}", eventLog);
        mClientManager.logging(eventLog);
    }
}
