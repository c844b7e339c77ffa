/*
 * Declares a service factory whose remote access can be aborted and whose log level can be changed
 * at runtime.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.hybrid;

import com.draratro.csx.sagent.fw.messaging.service.SAgentServiceFactory;

public interface AbortableServiceFactory extends SAgentServiceFactory {
    public void abortRemoteAccess();

    public void setLogLevel(int logLevel);
}
