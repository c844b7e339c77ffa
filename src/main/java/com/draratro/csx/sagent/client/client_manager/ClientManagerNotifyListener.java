/*
 * Callback interface through which a ClientManager reports attachment, completion of
 * initialization and errors, and passes on received service notices, language support, current
 * time, service status, client update information and app configuration. Only the signatures are
 * declared here; the calling code decides when each one fires.
 */
package com.draratro.csx.sagent.client.client_manager;

import com.draratro.csx.sagent.util.common.ClientAppConfig;
import com.draratro.csx.sagent.util.common.CurrentTime;
import com.draratro.csx.sagent.util.common.LanguageSupport;
import com.draratro.csx.sagent.util.common.SAgentClientUpdate;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceNotice;
import com.draratro.csx.sagent.util.common.ServiceStatus;

public interface ClientManagerNotifyListener {

    void onAttached(ClientManager client);

    void onError(SAgentErrorCode sAgentErrorCode);

    void onServiceNotice(ServiceNotice msg);

    void onInitializeCompleted();

    void onLanguageSupport(LanguageSupport msg);

    void onCurrentTime(CurrentTime msg);

    void onServiceStatus(ServiceStatus msg);

    void onClientUpdateInfo(SAgentClientUpdate msg);

    void onClientAppConfig(ClientAppConfig msg);

}
