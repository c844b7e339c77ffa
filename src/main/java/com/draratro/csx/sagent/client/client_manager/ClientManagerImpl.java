/*
 * Implements ClientManager by binding to a service in the app's own package over AIDL; the same
 * object is also the callback stub that the service calls back into. attach stores the session
 * name, config id and listener, then binds with retries. onServiceConnected calls the service's
 * attach and, only when that succeeds, stores mService and reports onAttached. Every request
 * except logging throws until mService is set, sends mSessionName, and turns a non-NO_ERROR reply
 * or a RemoteException into SAgentException. Each callback from the service unpacks its parcel on
 * the delivering thread and posts the listener call through mHandlerEx. Calls must go in this
 * order: attach, then wait for onAttached, then initialize and other requests, then detach last.
 */
package com.draratro.csx.sagent.client.client_manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.draratro.csx.sagent.client.aidl.AvailableSpeechRecognizerEngineParcelable;
import com.draratro.csx.sagent.client.aidl.BooleanParcelable;
import com.draratro.csx.sagent.client.aidl.ClientAppInfoParcelable;
import com.draratro.csx.sagent.client.aidl.ComponentConfigParcelable;
import com.draratro.csx.sagent.client.aidl.IClientManagerService;
import com.draratro.csx.sagent.client.aidl.IClientManagerServiceCallback;
import com.draratro.csx.sagent.client.aidl.JsonParcelable;
import com.draratro.csx.sagent.client.aidl.SAgentErrorCodeParcelable;
import com.draratro.csx.sagent.client.aidl.ServiceInitParmParcelable;
import com.draratro.csx.sagent.common.util.DebugTraces;
import com.draratro.csx.sagent.common.util.HandlerEx;
import com.draratro.csx.sagent.logging.log.SAgentClientLoggingLog;
import com.draratro.csx.sagent.util.common.ClientAppConfig;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.CurrentTime;
import com.draratro.csx.sagent.util.common.LanguageSupport;
import com.draratro.csx.sagent.util.common.SAgentClientUpdate;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.common.ServiceNotice;
import com.draratro.csx.sagent.util.common.ServiceStatus;
import com.draratro.csx.sagent.util.component_config.ComponentConfigId;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interface to access ClientManagerService via AIDL
 */
public final class ClientManagerImpl extends IClientManagerServiceCallback.Stub implements ClientManager {
    // Constants
    private static final Logger LOGGER = LoggerFactory.getLogger(ClientManagerImpl.class.getSimpleName());

    // Method Tracing
    private static final boolean ENABLE_TRACE_START = false;
    /**
     * This tag and switch go to DebugTraces.startMethodTracing in the constructor; the matching
     * stop call runs when onInitializeCompleted is delivered.
     */
    private static final String TRACE_START = "CLIENT_START";
    private static final boolean ENABLE_TRACE_DIALOG = false;
    private static final String TRACE_DIALOG = "CLIENT_DIALOG";

    // attach information
    private String mSessionName;
    /**
     * Read only by createClientAppInfo, which puts it into the ClientAppInfo sent during
     * initialize.
     */
    private ComponentConfigId mComponentConfigId;

    // ClientManagerService
    private IClientManagerService mService;

    /**
     * Set by attach and cleared by detach; each posted runnable reads it when it runs, so
     * notifications still queued after detach are dropped.
     */
    private ClientManagerNotifyListener mNotifyListener;

    // Base information
    private final Context mContext;

    // Posts listener notifications.
    private final HandlerEx mHandlerEx;

    /**
     * One connection object is used for every bindService and unbindService call, because
     * unbinding must pass the same instance that was bound.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName component, IBinder binder) {
            try {
                LOGGER.debug("<{}>onServiceConnected(component:{}) enter", Thread.currentThread().getId(), component);

                // mService is stored only after the service accepts attach, so a rejected attach
                // leaves checkServiceConnected() failing.
                IClientManagerService service = IClientManagerService.Stub.asInterface(binder);

                // This instance is the IClientManagerServiceCallback stub, so handing it to the
                // service lets the service invoke the on... callback methods below for this
                // session.
                SAgentErrorCodeParcelable errorDetail = service.attach(mSessionName, ClientManagerImpl.this,
                        ClientManagerImpl.this);
                // A null reply counts as a connection failure; the request methods below use the
                // same defaulting.
                SAgentErrorCode errorCode = SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION;
                if (errorDetail != null) {
                    errorCode = errorDetail.getErrorCode();
                }
                if (errorCode != SAgentErrorCode.NO_ERROR) {
                    // This runs inside the framework callback, after attach() has returned, so the
                    // error is reported to the listener instead of being thrown.
                    notifyAttachError(errorCode);
                    return;
                }
                mService = service;

                // Called directly in this callback, not posted through mHandlerEx like the other
                // notifications.
                if (mNotifyListener != null) {
                    mNotifyListener.onAttached(ClientManagerImpl.this);
                }
            } catch (RemoteException e) {
                // A binder failure during attach is reported the same way as an error reply, and
                // mService stays null.
                notifyAttachError(SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION);
            } finally {
                LOGGER.debug("<{}>onServiceConnected() leave", Thread.currentThread().getId());
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName component) {
            // Only logs: mService keeps the old binder, so later requests fail at the remote call
            // and surface as SAgentException.
            LOGGER.error("<{}>onServiceDisconnected(component:{})", Thread.currentThread().getId(), component);
        }
    };

    /**
     * The API class to call ClientManagerService.
     */
    public ClientManagerImpl(Context context) {
        LOGGER.debug("<{}>ctor() enter", Thread.currentThread().getId());

        // Tracing starts per instance at construction; onInitializeCompleted stops it.
        DebugTraces.startMethodTracing(TRACE_START, ENABLE_TRACE_START);

        mContext = context;
        // Every listener notification except onAttached goes through this handler.
        mHandlerEx = new HandlerEx();

        LOGGER.debug("<{}>ctor() leave", Thread.currentThread().getId());
    }

    @Override
    public void attach(String sessionName, ComponentConfigId componentConfigId,
            ClientManagerNotifyListener notifyListener) {
        try {
            LOGGER.debug("<{}>attach() enter", Thread.currentThread().getId());

            // These must be set before binding, because onServiceConnected reads mSessionName and
            // mNotifyListener.
            mSessionName = sessionName;
            mComponentConfigId = componentConfigId;
            mNotifyListener = notifyListener;

            bindClientManagerService(sessionName);
        } finally {
            LOGGER.debug("<{}>attach() leave", Thread.currentThread().getId());
        }
    }

    /**
     * Binds with an intent whose action is the AIDL interface name and whose package is this app's
     * own. A true result from bindService means only that binding started; whether attach
     * succeeded is reported later through onAttached or onError.
     */
    private void bindClientManagerService(String sessionName) {
        boolean isBindServiceSuccess = false;
        int retryCount = 0;
        // Makes at most 20 attempts: retryCount goes from 0 to 19, and each failure sleeps and
        // then increments it.
        while (retryCount < 20) {
            Intent intent = new Intent(IClientManagerService.class.getName());
            intent.setPackage(mContext.getPackageName());

            isBindServiceSuccess = mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);

            if (isBindServiceSuccess) {
                break;
            }
            LOGGER.trace("bindClientManagerService(): bindService() failed. retryCount={}, sessionName={}",
                    retryCount, sessionName);
            // Unbinds the same connection after a failed attempt, before the next try.
            mContext.unbindService(mServiceConnection);

            // Wait before retrying; give up when interrupted.
            try {
                // With 200 ms per failed attempt, 20 failures block the calling thread for about
                // 4000 ms before the exception below.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // An interrupt ends retrying with isBindServiceSuccess still false, so the
                // exception below is thrown.
                break;
            }
            retryCount++;
        }
        LOGGER.trace("bindClientManagerService(): sessionName={}, bound={}.", sessionName,
                isBindServiceSuccess);
        if (!isBindServiceSuccess) {
            // The failure reaches the caller of attach; the factory has already put this instance
            // in its map by then.
            throw new SAgentException(SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION);
        }
    }

    @Override
    public void detach() {
        try {
            LOGGER.debug("<{}>detach() enter", Thread.currentThread().getId());

            // If attach never completed, this throws, but the finally block below still unbinds
            // and clears the listener.
            checkServiceConnected();
            mService.detach(mSessionName);
        } catch (RemoteException e) {
            throw new SAgentException(SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION, e);
        } finally {
            // Runs on every path, including after a RemoteException or a failed connection check.
            mContext.unbindService(mServiceConnection);
            mNotifyListener = null;

            LOGGER.debug("<{}>detach() leave", Thread.currentThread().getId());
        }
    }

    @Override
    public boolean isInitialized() {
        LOGGER.debug("<{}>isInitialized()", Thread.currentThread().getId());

        checkServiceConnected();

        try {
            // The service fills this out-parameter; false is the value when nothing is set.
            BooleanParcelable ret = new BooleanParcelable(false);
            mService.isInitialized(mSessionName, ret);
            return ret.getBoolean();
        } catch (RemoteException e) {
            throw new SAgentException(SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION, e);
        }
    }

    @Override
    public void initialize(ClientManagerInitializeParam param) {
        try {
            LOGGER.debug("<{}>initialize() enter", Thread.currentThread().getId());

            checkServiceConnected();
            // Building the app info makes one more service call, getComponentConfig, and an error
            // reply from it aborts initialize.
            ClientAppInfo clientAppInfo = createClientAppInfo(param);
            ClientAppInfoParcelable info = new ClientAppInfoParcelable(clientAppInfo);
            AvailableSpeechRecognizerEngineParcelable availableSpeechRecognizerEngine = new AvailableSpeechRecognizerEngineParcelable(
                    param.getAvailableEngine());
            ServiceInitParmParcelable parcelable = new ServiceInitParmParcelable(info,
                    availableSpeechRecognizerEngine);
            // Returning normally means only that the request was sent; completion arrives through
            // onInitializeCompleted or onError.
            mService.initialize(mSessionName, parcelable);
        } catch (RemoteException e) {
            throw new SAgentException(SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION, e);
        } finally {
            LOGGER.debug("<{}>initialize() leave", Thread.currentThread().getId());
        }
    }

    @Override
    public void terminate() {
        try {
            LOGGER.debug("<{}>terminate() enter", Thread.currentThread().getId());

            checkServiceConnected();
            mService.terminate(mSessionName);
        } catch (RemoteException e) {
            throw new SAgentException(SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION, e);
        } finally {
            LOGGER.debug("<{}>terminate() leave", Thread.currentThread().getId());
        }
    }

    @Override
    public void getClientUpdateInfo() {
        LOGGER.debug("getClientUpdateInfo()");

        checkServiceConnected();

        try {
            // Only an error code comes back from this call; the update data itself is not returned
            // here.
            SAgentErrorCodeParcelable errorDetail = mService.getClientUpdateInfo(mSessionName);
            SAgentErrorCode errorCode = SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION;
            if (errorDetail != null) {
                errorCode = errorDetail.getErrorCode();
            }
            if (errorCode != SAgentErrorCode.NO_ERROR) {
                throw new SAgentException(errorCode);
            }
        } catch (RemoteException e) {
            throw new SAgentException(SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION, e);
        }

    }

    @Override
    public void getServiceNotice() {
        LOGGER.debug("getServiceNotice()");

        checkServiceConnected();

        try {
            // Follows the same pattern as getClientUpdateInfo: a null reply or any code other than
            // NO_ERROR becomes an SAgentException.
            SAgentErrorCodeParcelable errorDetail = mService.getServiceNotice(mSessionName);
            SAgentErrorCode errorCode = SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION;
            if (errorDetail != null) {
                errorCode = errorDetail.getErrorCode();
            }
            if (errorCode != SAgentErrorCode.NO_ERROR) {
                throw new SAgentException(errorCode);
            }
        } catch (RemoteException e) {
            throw new SAgentException(SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION, e);
        }
    }

    @Override
    public void getClientAppConfig() {
        LOGGER.debug("getClientAppConfig()");

        checkServiceConnected();

        try {
            // Same reply handling: a null reply counts as SERVICE_CONNECTION_EXCEPTION.
            SAgentErrorCodeParcelable errorDetail = mService.getClientAppConfig(mSessionName);
            SAgentErrorCode errorCode = SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION;
            if (errorDetail != null) {
                errorCode = errorDetail.getErrorCode();
            }
            if (errorCode != SAgentErrorCode.NO_ERROR) {
                throw new SAgentException(errorCode);
            }
        } catch (RemoteException e) {
            throw new SAgentException(SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION, e);
        }
    }

    @Override
    public void getCurrentTime() {
        LOGGER.debug("getCurrentTime()");

        checkServiceConnected();

        try {
            // Same reply handling as the other request methods.
            SAgentErrorCodeParcelable errorDetail = mService.getCurrentTime(mSessionName);
            SAgentErrorCode errorCode = SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION;
            if (errorDetail != null) {
                errorCode = errorDetail.getErrorCode();
            }
            if (errorCode != SAgentErrorCode.NO_ERROR) {
                throw new SAgentException(errorCode);
            }
        } catch (RemoteException e) {
            throw new SAgentException(SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION, e);
        }
    }

    @Override
    public void logging(SAgentClientLoggingLog log) {
        LOGGER.debug("logging()");
        // Before the service is connected, logging does nothing instead of throwing like the other
        // requests.
        if (null == mService) {
            return;
        }

        checkServiceConnected();

        // The log is wrapped in a JSON parcelable so it can cross the AIDL boundary.
        JsonParcelable parcelable = new JsonParcelable(log);

        try {
            SAgentErrorCodeParcelable errorDetail = mService.logging(mSessionName, parcelable);
            SAgentErrorCode errorCode = SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION;
            if (errorDetail != null) {
                errorCode = errorDetail.getErrorCode();
            }
            if (errorCode != SAgentErrorCode.NO_ERROR) {
                throw new SAgentException(errorCode);
            }
        } catch (RemoteException e) {
            throw new SAgentException(SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION, e);
        }
    }

    // ================================================================================================================
    // Callback methods.
    // ================================================================================================================

    @Override
    public void onInitializeCompleted() {
        // Also stops the method tracing started in the constructor; this happens in the posted
        // runnable, not on the delivering thread.
        mHandlerEx.postEx(false, new Runnable() {
            @Override
            public void run() {
                DebugTraces.stopMethodTracing(mContext);

                if (ClientManagerImpl.this.mNotifyListener != null) {
                    ClientManagerImpl.this.mNotifyListener.onInitializeCompleted();
                }
            }
        });
    }

    @Override
    public void onError(SAgentErrorCodeParcelable errorDetail) {
        // The code is read before posting, so the runnable captures only the enum value and not
        // the parcel.
        final SAgentErrorCode errorCode = errorDetail.getErrorCode();
        mHandlerEx.postEx(false, new Runnable() {
            @Override
            public void run() {
                if (ClientManagerImpl.this.mNotifyListener != null) {
                    ClientManagerImpl.this.mNotifyListener.onError(errorCode);
                }
            }
        });

    }

    @Override
    public void onClientUpdateInfo(JsonParcelable parcelable) throws RemoteException {
        // The cast runs on the delivering thread before posting, so a payload of another type
        // throws ClassCastException here and nothing is posted. The other callbacks below work the
        // same way.
        final SAgentClientUpdate clientUpdate = (SAgentClientUpdate) parcelable.getObject();
        mHandlerEx.postEx(false, new Runnable() {
            @Override
            public void run() {
                if (ClientManagerImpl.this.mNotifyListener != null) {
                    ClientManagerImpl.this.mNotifyListener.onClientUpdateInfo(clientUpdate);
                }
            }
        });
    }

    @Override
    public void onLanguageSupport(JsonParcelable parcelable) throws RemoteException {
        // Unpacked before posting, like the other callbacks, so the runnable holds only the
        // decoded object.
        final LanguageSupport languageSupport = (LanguageSupport) parcelable.getObject();
        mHandlerEx.postEx(false, new Runnable() {
            @Override
            public void run() {
                if (ClientManagerImpl.this.mNotifyListener != null) {
                    ClientManagerImpl.this.mNotifyListener.onLanguageSupport(languageSupport);
                }
            }
        });
    }

    @Override
    public void onServiceNotice(JsonParcelable parcelable) throws RemoteException {
        // Same unpack-then-post pattern; the listener is checked only when the runnable runs.
        final ServiceNotice serviceNotice = (ServiceNotice) parcelable.getObject();
        mHandlerEx.postEx(false, new Runnable() {
            @Override
            public void run() {
                if (ClientManagerImpl.this.mNotifyListener != null) {
                    ClientManagerImpl.this.mNotifyListener.onServiceNotice(serviceNotice);
                }
            }
        });
    }

    @Override
    public void onClientAppConfig(JsonParcelable parcelable) throws RemoteException {
        // Same unpack-then-post pattern as the callbacks above.
        final ClientAppConfig clientAppConfig = (ClientAppConfig) parcelable.getObject();
        mHandlerEx.postEx(false, new Runnable() {
            @Override
            public void run() {
                if (ClientManagerImpl.this.mNotifyListener != null) {
                    ClientManagerImpl.this.mNotifyListener.onClientAppConfig(clientAppConfig);
                }
            }
        });
    }

    @Override
    public void onServiceStatus(JsonParcelable parcelable) throws RemoteException {
        // Same unpack-then-post pattern as the callbacks above.
        final ServiceStatus serviceStatus = (ServiceStatus) parcelable.getObject();
        mHandlerEx.postEx(false, new Runnable() {
            @Override
            public void run() {
                if (ClientManagerImpl.this.mNotifyListener != null) {
                    ClientManagerImpl.this.mNotifyListener.onServiceStatus(serviceStatus);
                }
            }
        });
    }

    @Override
    public void onCurrentTime(JsonParcelable parcelable) throws RemoteException {
        // Same unpack-then-post pattern as the callbacks above.
        final CurrentTime currentTime = (CurrentTime) parcelable.getObject();
        mHandlerEx.postEx(false, new Runnable() {
            @Override
            public void run() {
                if (ClientManagerImpl.this.mNotifyListener != null) {
                    ClientManagerImpl.this.mNotifyListener.onCurrentTime(currentTime);
                }
            }
        });
    }

    // ================================================================================================================
    // Assistant methods.
    // ================================================================================================================

    private void notifyAttachError(final SAgentErrorCode errorCode) {
        // Used for both an error reply and a RemoteException from the service's attach. Attach
        // failures reach the listener as onError, never as onAttached.
        LOGGER.error("onServiceConnected(): attach failed. errorCode={}", errorCode);
        mHandlerEx.postEx(false, new Runnable() {
            @Override
            public void run() {
                if (ClientManagerImpl.this.mNotifyListener != null) {
                    ClientManagerImpl.this.mNotifyListener.onError(errorCode);
                }
            }
        });
    }

    /**
     * mService is set only after a successful attach reply, and nothing shown here clears it.
     */
    private void checkServiceConnected() {
        if (mService == null) {
            LOGGER.error("Service did not connected. You can call ClientMangaer APIs after service connected.");
            throw new SAgentException(SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION);
        }
    }

    /**
     * Called only from initialize, after checkServiceConnected, so mService is non-null here.
     */
    private ClientAppInfo createClientAppInfo(ClientManagerInitializeParam param) {
        ClientAppInfo clientAppInfo = null;
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_ACTIVITIES);

            SAgentErrorCodeParcelable errorPaarcelable = null;
            ComponentConfigParcelable configParcelable = new ComponentConfigParcelable();
            // configParcelable is passed as an out-parameter; only the returned error code decides
            // whether building continues.
            errorPaarcelable = mService.getComponentConfig(configParcelable);
            SAgentErrorCode errorCode = SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION;
            if (errorPaarcelable != null) {
                errorCode = errorPaarcelable.getErrorCode();
            }
            if (errorCode != SAgentErrorCode.NO_ERROR) {
                throw new SAgentException(errorCode);
            }
            // Combines the version and package name from PackageManager with the locales, device
            // and dialog settings from param and with the stored mComponentConfigId.
            clientAppInfo = new ClientAppInfo(
                    packageInfo.versionCode, // int
                    packageInfo.versionName, // String
                    packageInfo.packageName, // String

                    "SerialId",
                    param.getLocaleForUserSpeech(),
                    param.getLocaleForAgentSpeech(),
                    param.getLocaleForService(),
                    param.getDeviceType(),
                    param.getBDAddress(),
                    param.isTimerAvailable(),
                    param.isPhoneAvailable(),
                    param.getDialogSetting(),
                    param.getTemperatureUnit(),
                    mComponentConfigId
                    );
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup of the app's own package that fails here is reported under its own error
            // code, not as a connection error.
            throw new SAgentException(SAgentErrorCode.CLIENT_PACKAGE_NAME_GET_EXCEPTION, e);
        } catch (RemoteException e) {
            throw new SAgentException(SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION, e);
        }
        return clientAppInfo;
    }

}
