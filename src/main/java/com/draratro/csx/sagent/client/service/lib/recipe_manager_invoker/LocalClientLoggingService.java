/*
 * Sends client logs to a remote ClientLoggingService on a dedicated handler thread named after the
 * session. logging fills in user, app and device metadata on the caller's thread, from the info
 * set by setClientInfo or from constructor fallbacks, then posts the upload. Expected remote
 * failures are dropped; any other exception is reported by sending a second log that names the
 * exception and log classes. destory stops the handler thread after queued work.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.draratro.csx.sagent.client.service.lib.exception.ClientServiceExceptionUtil;
import com.draratro.csx.sagent.client.service.lib.net.ServerAccessInfo;
import com.draratro.csx.sagent.fw.common.LifecycleListener;
import com.draratro.csx.sagent.fw.messaging.service.SAgentServiceRemoteException;
import com.draratro.csx.sagent.logging.log.SAgentClientLog;
import com.draratro.csx.sagent.logging.log.SAgentClientLoggingLog;
import com.draratro.csx.sagent.logging.service.ClientLoggingService;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ClientServiceInfo;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.common.TransitTimeClientKey;
import com.draratro.csx.sagent.util.log.LogWriter;
import com.draratro.csx.sagent.util.net.NetworkHelper;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalClientLoggingService implements ClientLoggingService, LifecycleListener {

    private final Logger mLogger = LoggerFactory.getLogger(LocalClientLoggingService.class);

    private final ClientServiceExceptionUtil mExUtil;
    private final String mUserId;
    private final boolean mIsDeveloper;
    private final String mSessionName;
    private final RemoteServiceFactory mRemoteServiceFactory;
    private final HandlerThread mHandlerThread;
    private final Handler mHandler;
    /**
     * Both stay null until setClientInfo is called, and logging then uses fallbacks.
     */
    private ClientAppInfo mAppInfo;
    private ClientServiceInfo mServiceInfo;

    public LocalClientLoggingService(int logLevel, String userId, boolean isDeveloper, String sessionName, final ClientServiceExceptionUtil exUtil,
            NetworkHelper networkHelper, ServerAccessInfo serverAccessInfo) {
        mRemoteServiceFactory = new RemoteServiceFactory(logLevel, networkHelper, serverAccessInfo);
        mIsDeveloper = isDeveloper;
        mUserId = userId;
        mSessionName = sessionName;
        mExUtil = exUtil;

        mHandlerThread = this.mExUtil.newHandlerThreadWithLogging("loggingService-" + mSessionName, 10);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    public void setClientInfo(ClientAppInfo appInfo, ClientServiceInfo serviceInfo) {
        mAppInfo = appInfo;
        mServiceInfo = serviceInfo;
    }

    @Override
    public void logging(final SAgentClientLog clientLog) {
        // Metadata is copied into the log before posting, so a later setClientInfo does not change
        // logs already queued. For example, with no app info set the log gets the session name as
        // application, "Unknown" device type and version name, version code 0 and Locale.US.
        clientLog.setIsDeveloper(mIsDeveloper);
        clientLog.setUserId(mServiceInfo != null ? mServiceInfo.getUserId() : mUserId);
        clientLog.setApplicationName(mAppInfo != null ? mAppInfo.getPackageName() : mSessionName);
        clientLog.setDeviceType(mAppInfo != null ? mAppInfo.getDeviceType() : "Unknown");
        clientLog.setLocale(mAppInfo != null ? mAppInfo.getLocaleForService() : Locale.US);
        clientLog.setVersionCode(mAppInfo != null ? mAppInfo.getVersionCode() : 0);
        clientLog.setVersionName(mAppInfo != null ? mAppInfo.getVersionName() : "Unknown");

        // Uploads run one at a time in posting order on the handler thread, so the caller does not
        // wait for the network.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    loggingInternal(clientLog);
                } catch (Exception e) {
                    sendLoggingUnexpectedError(clientLog, e);
                }
            }
        });
    }

    /**
     * The factory's service is fetched on every call; SAgentException and
     * SAgentServiceRemoteException are swallowed, while other exceptions propagate to the posted
     * runnable. The finally block records the end mark and flushes the time list either way.
     */
    private void loggingInternal(SAgentClientLog clientLog) {
        try {
            LogWriter.writePerformanceLog(TransitTimeClientKey.C_CLIENT_LOGGING_START);
            ClientLoggingService service = mRemoteServiceFactory.getService(ClientLoggingService.class);
            LogWriter.writePerformanceLog(TransitTimeClientKey.C_LocalClientLoggingService_loggingInternal_before_logging);
            service.logging(clientLog);
            LogWriter.writePerformanceLog(TransitTimeClientKey.C_LocalClientLoggingService_loggingInternal_after_logging);
        } catch (SAgentException | SAgentServiceRemoteException e) {
        } finally {
            LogWriter.writePerformanceLog(TransitTimeClientKey.C_CLIENT_LOGGING_END);
            outputTimeListLog();
        }
    }

    /**
     * The error log copies every metadata field from the failed log, so it is attributed to the
     * same user and app. It is sent directly on the current thread rather than reposted, and any
     * failure here is ignored, so a failing error log cannot loop.
     */
    private void sendLoggingUnexpectedError(SAgentClientLog clientLog, Exception exception) {
        try {
            String exceptionClassName = exception.getClass().getName();
            String clientLogClassName = clientLog.getClass().getName();
            SAgentClientLog unexpectedErrorLog = new SAgentClientLoggingLog(
                    "CLIENT_LOG_SEND_EXCEPTION", "ExceptionClass:" + exceptionClassName + ", "
                    + "SAgentClientLogClass:" + clientLogClassName);
            unexpectedErrorLog.setApplicationName(clientLog.getApplicationName());
            unexpectedErrorLog.setDeviceType(clientLog.getDeviceType());
            unexpectedErrorLog.setIsDeveloper(clientLog.isDeveloper());
            unexpectedErrorLog.setLocale(clientLog.getLocale());
            unexpectedErrorLog.setUserId(clientLog.getUserId());
            unexpectedErrorLog.setVersionCode(clientLog.getVersionCode());
            unexpectedErrorLog.setVersionName(clientLog.getVersionName());

            // If exception is given by above code, logging will be aborted
            loggingInternal(unexpectedErrorLog);
        } catch (Exception ignore) {
        }
    }

    private void outputTimeListLog() {
        LogWriter.outputTimeListLog();
    }

    /**
     * Aborts in-flight remote access of this service's own factory; posts already queued are not
     * removed.
     */
    public void abort() {
        mRemoteServiceFactory.abortRemoteAccess();
    }

    @Override
    public void init() {
    }

    @Override
    public void destory() {
        // quitSafely, available from API 18, lets messages already due run before the looper
        // stops; older versions post quit as a message so logs queued before it are still sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            quitSafely();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHandlerThread.quit();
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void quitSafely() {
        mHandlerThread.quitSafely();
    }

}
