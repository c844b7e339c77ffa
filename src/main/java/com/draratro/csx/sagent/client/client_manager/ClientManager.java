package com.draratro.csx.sagent.client.client_manager;

import com.draratro.csx.sagent.logging.log.SAgentClientLoggingLog;
import com.draratro.csx.sagent.util.component_config.ComponentConfigId;

/**
 * API to SAgent SCB Server from Client
 */
public interface ClientManager {

    /**
     * Attach the dialog controller with initialize an instance.
     * the client instance have to call this method at first of all the methods.
     * and specify the own Client listener.
     * 
     * @param sessionName the Activity name.
     * @param componentConfigId
     * @param notifyListener Instance of ClientManagerListener inherited from implementation of the client.
     */
    public void attach(String sessionName, ComponentConfigId componentConfigId,
            ClientManagerNotifyListener notifyListener);

    /**
     * Detach the dialog controller with cleanup an instance.
     * The client instance have to call this method when it expires.
     */
    public void detach();

    /**
     * Confirmation method of state of initialized.
     * 
     * @return If initialized then return true.
     */
    public boolean isInitialized();

    /**
     * Initialize this instance with receiving the Client App Info.
     * Then retrieve ComponentConfig to bind it.
     * 
     * @param param Initialize param.
     */
    public void initialize(ClientManagerInitializeParam param);

    /**
     * Terminating this instance.
     * 
     */
    public void terminate();

    /**
     * Request the Client Update Info.
     * 
     */
    public void getClientUpdateInfo();

    /**
     * Request the Service Notice.
     * 
     */
    public void getServiceNotice();

    /**
     * Request the Client's App Config.
     * 
     */
    public void getClientAppConfig();

    /**
     * Request the Current Time.
     * 
     */
    public void getCurrentTime();

    /**
     * Logging specified SAgentClientLoggingLog
     * 
     * @param log
     */
    public void logging(SAgentClientLoggingLog log);

}
