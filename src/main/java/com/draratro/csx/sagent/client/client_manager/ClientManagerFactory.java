package com.draratro.csx.sagent.client.client_manager;

import android.content.Context;

import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.component_config.ComponentConfigId;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ClientManagerFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClientManagerFactory.class.getSimpleName());

    /**
     * Keyed by session name. The concurrent map allows calls from different threads, but a create
     * and a dispose for the same name are not atomic as a pair.
     */
    private static final Map<String, ClientManager> CLIENT_MANAGER_MAP = new ConcurrentHashMap<String, ClientManager>();

    /**
     * To attach the dialog controller with initialize an instance.
     * 
     * @param context application context
     * @param sessionName Activity name
     * @param componentConfigId componentConfigId
     * @param notifyListener Instance of ClientManagerListener inherited from implementation of the client.
     */
    public static ClientManager createClientManager(Context context, String sessionName,
            ComponentConfigId componentConfigId, ClientManagerNotifyListener notifyListener) {
        LOGGER.debug("createClientManager(" + sessionName + ")");
        ClientManager clientManager = new ClientManagerImpl(context);
        // Registered before attach, so if binding fails and attach throws, the map still holds
        // this instance. An earlier manager with the same name is replaced and detached.
        ClientManager previous = CLIENT_MANAGER_MAP.put(sessionName, clientManager);
        if (null != previous) {
            try {
                previous.detach();
            } catch (SAgentException e) {
                // not connected yet, or the service is gone: detach has still unbound it
                LOGGER.debug("createClientManager(): earlier manager detach failed " + e.getErrorcode());
            }
        }
        clientManager.attach(sessionName, componentConfigId, notifyListener);
        return clientManager;
    }

    /**
     * To Dispose ClientManager from ClientManagerFactory
     * 
     * @param activityName
     */
    public static void disposeClientManager(String activityName) {
        LOGGER.debug("disposeClientManager(" + activityName + ")");
        // Removed before detach so later lookups cannot return a manager that is being detached.
        // An unknown name does nothing.
        ClientManager clientManager = CLIENT_MANAGER_MAP.remove(activityName);
        if (null != clientManager) {
            clientManager.detach();
        }
    }

    /**
     * To Get ClientManager from ClientManagerFactory
     * 
     * @param activityName
     */
    public static ClientManager getClientManager(String activityName) {
        // Returns null for names never created or already disposed.
        return CLIENT_MANAGER_MAP.get(activityName);
    }

}
