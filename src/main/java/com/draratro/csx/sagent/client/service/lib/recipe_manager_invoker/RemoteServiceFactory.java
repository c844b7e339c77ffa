/*
 * Supplies SAgentService instances by delegating to a MessageDispatcherServiceFactory. Its message
 * agent is an HttpSAgentMessageSender built over a single SAgentHttpClientImpl. Abort and
 * log-level calls go to that same client and sender. destory closes the client and nulls all three
 * fields, so no other method may be called after it.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker;

import com.draratro.csx.sagent.client.service.lib.net.HttpSAgentMessageSender;
import com.draratro.csx.sagent.client.service.lib.net.SAgentHttpClient;
import com.draratro.csx.sagent.client.service.lib.net.SAgentHttpClientImpl;
import com.draratro.csx.sagent.client.service.lib.net.ServerAccessInfo;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.hybrid.AbortableServiceFactory;
import com.draratro.csx.sagent.fw.common.LifecycleListener;
import com.draratro.csx.sagent.fw.messaging.service.MessageDispatcherServiceFactory;
import com.draratro.csx.sagent.fw.messaging.service.SAgentService;
import com.draratro.csx.sagent.util.net.NetworkHelper;

/**
 * リモートサーバで実行されるRecipeを含めた
 * {@link SAgentService} の実装インスタンスを提供する。
 */
public class RemoteServiceFactory implements AbortableServiceFactory, LifecycleListener {

    private HttpSAgentMessageSender mMessageAgent;

    /**
     * Volatile so that a thread calling getService sees the value written by the constructor or by
     * destory.
     */
    private volatile MessageDispatcherServiceFactory mDelegate;

    private SAgentHttpClient mHttpClient;

    public RemoteServiceFactory(int messageDispatcherPublishTime, NetworkHelper networkHelper,
            ServerAccessInfo serverAccessInfo) {
        mDelegate = new MessageDispatcherServiceFactory();
        mHttpClient = new SAgentHttpClientImpl(networkHelper);
        // The constructor's first argument is passed on unchanged as the sender's publish time.
        mMessageAgent = new HttpSAgentMessageSender(messageDispatcherPublishTime, mHttpClient,
                serverAccessInfo);
        mDelegate.setMessageAgent(mMessageAgent);
    }

    @Override
    public void init() {
    }

    @Override
    public void destory() {
        mDelegate = null;
        mMessageAgent = null;
        // Closed before the reference is dropped so the client's resources are released.
        mHttpClient.close();
        mHttpClient = null;
    }

    @Override
    public <S extends SAgentService> S getService(Class<S> service) {
        return mDelegate.getService(service);
    }

    @Override
    public void abortRemoteAccess() {
        // Aborts every request in flight on the shared client, not only the most recent one.
        mHttpClient.abortAll();
    }

    @Override
    public void setLogLevel(int messageLogLevel) {
        mMessageAgent.setLogLevel(messageLogLevel);
    }

}
