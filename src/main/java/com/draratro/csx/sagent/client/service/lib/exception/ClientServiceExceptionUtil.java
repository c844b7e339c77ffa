/*
 * Sets up uncaught-exception logging for client service threads. Each instance builds one
 * FileExceptionLogger in the app-private "ex_log" directory, wraps it in
 * SimpleLoggingUncaughtExceptionHandler, and attaches that handler to threads. The logs it holds
 * can later be forwarded to a ClientLoggingService. The factory methods return unstarted threads
 * that already carry the handler and this class's class loader as their context loader.
 */
package com.draratro.csx.sagent.client.service.lib.exception;

import android.content.Context;
import android.os.HandlerThread;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.logging.exception.ExceptionLogger;
import com.draratro.csx.sagent.logging.exception.FileExceptionLogger;
import com.draratro.csx.sagent.logging.exception.SimpleLoggingUncaughtExceptionHandler;
import com.draratro.csx.sagent.logging.log.SAgentClientErrorReport;
import com.draratro.csx.sagent.logging.service.ClientLoggingService;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClientServiceExceptionUtil {

    private static final Logger sLogger = LoggerFactory.getLogger(ClientServiceExceptionUtil.class);

    private static final String EXCEPTION_LOG_DIR = "ex_log";

    /**
     * Shared by every handler this instance installs and read by sendExceptionLogReport.
     */
    private final FileExceptionLogger mExLogger;

    /**
     * Constructor
     * 
     * @param context
     * @param androidId
     * @param isEnabled
     */
    public ClientServiceExceptionUtil(Context context, String androidId, boolean isEnabled) {
        // context and androidId must be non-null, or checkNotNull throws NullPointerException
        // during construction.
        mExLogger = getFileExceptionLogger(context, androidId, isEnabled);
    }

    /**
     * Install an exception handler to the given thread, unless one is already set.
     * 
     * @param thread
     */
    public void setupUncaughtExceptionHandler(Thread thread) {
        Preconditions.checkNotNull(thread);

        Thread.UncaughtExceptionHandler exHandler = thread.getUncaughtExceptionHandler();
        // Only the handler's type is checked, so a handler installed by any instance, with another
        // logger, also counts as already set; calling twice on one thread never chains two
        // loggers.
        if (exHandler instanceof SimpleLoggingUncaughtExceptionHandler) {
            sLogger.debug("ClientServiceExceptionUtils.setupUncaughtExceptionHandler() : already set");
            return;
        }
        // The previous handler, possibly null, is handed to the new one.
        thread.setUncaughtExceptionHandler(new SimpleLoggingUncaughtExceptionHandler(mExLogger, exHandler));
    }

    /**
     * Send exception logs held by the file exception logger.
     * 
     * @param loggingService
     */
    public void sendExceptionLogReport(ClientLoggingService loggingService) {
        Preconditions.checkNotNull(loggingService);

        // Nothing is cleared here, so each call forwards whatever getLogs returns at that time, in
        // its order.
        for (SAgentClientErrorReport errorLog : mExLogger.getLogs()) {
            loggingService.logging(errorLog);
            sLogger.debug("ClientServiceExceptionUtils.setupUncaughtExceptionHandler() : sendlog {}", errorLog.toString());
        }
    }

    private FileExceptionLogger getFileExceptionLogger(Context context, String androidId, boolean isEnabled) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(androidId);

        // getDir creates the directory if it does not exist.
        File exceptionLogDir = context.getDir(EXCEPTION_LOG_DIR, Context.MODE_PRIVATE);
        return new FileExceptionLogger(exceptionLogDir, androidId, isEnabled);
    }

    static final class DummyExceptionLogger implements ExceptionLogger {

        @Override
        public void logging(Thread t, Throwable ex) {
            sLogger.trace("DummyExceptionLogger#logging() : nothing todo. thread={}, throwable={}", t, ex);
        }
    }

    /**
     * create thread which features uncaught exception logging.
     * 
     * @param task
     */
    public Thread newThreadWithLogging(Runnable task) {
        // The thread is returned unstarted, with the handler installed first, so any exception
        // escaping run is logged; the caller must call start.
        Thread thread = new Thread(task);
        setupUncaughtExceptionHandler(thread);
        thread.setContextClassLoader(ClientServiceExceptionUtil.class.getClassLoader());
        return thread;
    }

    /**
     * priority is an android.os.Process thread priority value; the thread is returned unstarted,
     * and both settings are applied before it runs.
     */
    public HandlerThread newHandlerThreadWithLogging(String threadName, int priority) {
        HandlerThread thread = new HandlerThread(threadName, priority);
        thread.setContextClassLoader(ClientServiceExceptionUtil.class.getClassLoader());
        setupUncaughtExceptionHandler(thread);
        return thread;
    }

}
