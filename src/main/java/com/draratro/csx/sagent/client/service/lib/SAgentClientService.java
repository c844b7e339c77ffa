/*
 * Bound Android service that hosts the client manager. In onCreate it prepares the shared SSL
 * context, installs an uncaught-exception handler on the main thread, and creates a
 * ClientManagerService that posts to the main looper. That one manager is the binder every bind
 * receives. The other lifecycle callbacks only log and defer to the base Service.
 */
package com.draratro.csx.sagent.client.service.lib;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.draratro.csx.sagent.client.service.lib.client_manager_service.ClientManagerService;
import com.draratro.csx.sagent.client.service.lib.client_manager_service.ClientManagerServiceUtil;
import com.draratro.csx.sagent.client.service.lib.exception.ClientServiceExceptionUtil;
import com.draratro.csx.sagent.util.net.SecureSSLContextFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SAgent Client Service.
 */
public final class SAgentClientService extends Service {
    /**
     * Name passed to the exception handler utility for its crash log.
     */
    private static final String CLIENT_SERVICE_EXCEPTION_LOG = "CLIENT_SERVICE_EXCEPTION_LOG";

    private final Logger mLogger = LoggerFactory.getLogger(SAgentClientService.class);

    /**
     * Set in onCreate and returned by onBind; it stays null until onCreate has run.
     */
    private ClientManagerService mClientManagerService;

    /**
     * Constructor.
     */
    public SAgentClientService() {
        mLogger.debug("ctor()");
    }

    @Override
    public void onCreate() {
        // The SSL context is set up first, before the manager service that may need it is created.
        SecureSSLContextFactory.getInstance().init(getApplicationContext());
        final ClientServiceExceptionUtil csExceptionHandler = new ClientServiceExceptionUtil(getApplicationContext(),
                CLIENT_SERVICE_EXCEPTION_LOG, ClientManagerServiceUtil.checkDeveloper());
        // The handler is attached to the main looper's thread, the thread that runs service
        // callbacks and the manager's Handler.
        csExceptionHandler.setupUncaughtExceptionHandler(getMainLooper().getThread());

        mLogger.debug("onCreate()");
        mClientManagerService = new ClientManagerService(getApplicationContext(), new Handler(getMainLooper()));
    }

    @Override
    public IBinder onBind(final Intent intent) {
        mLogger.debug("onBind()");
        // Every client binding gets the same manager instance.
        return mClientManagerService;
    }

    @Override
    public void onRebind(final Intent intent) {
        mLogger.debug("onRebind()");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        mLogger.debug("onUnbind()");
        // Returns the base Service result, which by default is false, so onRebind is not called
        // for later binds.
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        mLogger.debug("onDestroy()");
        super.onDestroy();
    }
}
