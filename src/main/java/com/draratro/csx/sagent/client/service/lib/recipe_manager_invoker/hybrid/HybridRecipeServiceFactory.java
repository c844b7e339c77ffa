/*
 * Builds the services a client agent uses, combining a client-side recipe service factory with a
 * remote service factory. Requests for RecipeService get a new hybrid service that races both
 * providers and shares this factory's result history; every other service type comes straight from
 * the remote factory. Lifecycle, abort and log-level calls are forwarded to the underlying
 * factories.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.hybrid;

import com.draratro.csx.sagent.client.recipe.service.ClientRecipeServiceFactory;
import com.draratro.csx.sagent.client.service.lib.net.ServerAccessInfo;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.RemoteServiceFactory;
import com.draratro.csx.sagent.fw.common.LifecycleListener;
import com.draratro.csx.sagent.fw.messaging.service.SAgentService;
import com.draratro.csx.sagent.recipe.service.RecipeService;
import com.draratro.csx.sagent.util.net.NetworkHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * class HybridRecipeServiceFactory
 *
 *
 */
public class HybridRecipeServiceFactory implements AbortableServiceFactory, LifecycleListener {

    /**
     * Each execute on a hybrid service waits up to 40 seconds for a confirmed result.
     */
    private static final long RECIPE_MAX_WAITING_SEC = 40;

    private final Logger mLogger = LoggerFactory.getLogger(HybridRecipeServiceFactory.class);

    private final RemoteServiceFactory mRemotoServiceFactory;
    private final ClientRecipeServiceFactory mClientRecipeServiceFactory;
    /**
     * One history for every hybrid service this factory builds, so a provider learned in one call
     * is reused by later services.
     */
    private final ExecutedResultHistory mExecutedResultHistory;

    /**
     * Constructor
     *
     * @param logLevel
     * @param networkHelper
     * @param serverAccessInfo
     */
    public HybridRecipeServiceFactory(int logLevel, NetworkHelper networkHelper, ServerAccessInfo serverAccessInfo) {
        mRemotoServiceFactory = new RemoteServiceFactory(logLevel, networkHelper, serverAccessInfo);
        mClientRecipeServiceFactory = new ClientRecipeServiceFactory();
        mExecutedResultHistory = new ExecutedResultHistory();
    }

    @Override
    public void init() {
        mLogger.trace("HybridRecipeServiceFactory.init()");

        // Both underlying factories must be initialised before services are requested from them.
        mRemotoServiceFactory.init();
        mClientRecipeServiceFactory.init();
    }

    @Override
    public void destory() {
        mLogger.trace("HybridRecipeServiceFactory.destory()");

        mRemotoServiceFactory.destory();
        mClientRecipeServiceFactory.destory();
    }

    @Override
    public void abortRemoteAccess() {
        mLogger.trace("HybridRecipeServiceFactory.abortAccess()");

        // Only remote access is aborted; client-side execution is left running.
        mRemotoServiceFactory.abortRemoteAccess();
    }

    @Override
    public void setLogLevel(int logLevel) {
        // Only the remote factory takes the log level; the client factory is never given it.
        mRemotoServiceFactory.setLogLevel(logLevel);
    }

    @Override
    public <S extends SAgentService> S getService(Class<S> serviceClass) {
        // Matches by class name, so a class with the same name from another class loader also
        // counts as RecipeService.
        if (RecipeService.class.getName().equals(serviceClass.getName())) {
            RecipeService clientRecipeService =
                    (RecipeService) mClientRecipeServiceFactory.getService(serviceClass);
            RecipeService remoteRecipeService = (RecipeService) mRemotoServiceFactory.getService(serviceClass);

            // A new hybrid service per request; the unchecked cast holds because S is
            // RecipeService in this branch.
            return (S) new HybridRecipeService.Builder()
                    .addClientRecipeService(clientRecipeService)
                    .addRemoteRecipeService(remoteRecipeService)
                    .addExcecutedResultHistory(mExecutedResultHistory)
                    .addRecipeMaxWaitingSec(RECIPE_MAX_WAITING_SEC)
                    .build();
        }

        // Every other service class is served by the remote factory alone.
        return mRemotoServiceFactory.getService(serviceClass);
    }
}
