/*
 * Passes client initialization through to the ClientManager given at construction, logging the
 * parameters at debug level first. The manager must be non-null, and initialize adds no state or
 * checks of its own.
 */
package jp.co.draratro.agent.client.model.init;

import static com.google.common.base.Preconditions.checkNotNull;

import com.draratro.csx.sagent.client.client_manager.ClientManager;
import com.draratro.csx.sagent.client.client_manager.ClientManagerInitializeParam;

import jp.co.draratro.agent.client.model.DialogCoreManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialogInitializer implements DialogCoreManager {
    private final Logger mLogger = LoggerFactory.getLogger(DialogInitializer.class);

    private ClientManager mDialogCore;

    public DialogInitializer(final ClientManager client) {
        checkNotNull(client);
        mDialogCore = client;
    }

    public void initialize(final ClientManagerInitializeParam clientManagerInitializeParam) {
        // The parameter object is logged through its toString, whatever it contains.
        mLogger.debug("initialize locale:{}", clientManagerInitializeParam);
        mDialogCore.initialize(clientManagerInitializeParam);
    }
}
