/*
 * Uploads recipe-manager feedback to a remote FeedbackService on a background thread and reports
 * failures to the presentation listener. Each start creates and starts a new logging thread; a
 * shared lock makes uploads run one at a time, and each upload switches the remote factory to the
 * requested log level and restores the constructor's level afterward. The most recently started
 * thread can be interrupted and its remote access aborted, and timing logs are sent through the
 * local logging service after every attempt.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker;

import com.draratro.csx.sagent.client.service.lib.exception.ClientServiceExceptionUtil;
import com.draratro.csx.sagent.client.service.lib.net.ServerAccessInfo;
import com.draratro.csx.sagent.client.service.lib.presentation_listener.PresentationListener;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.hybrid.AbortableServiceFactory;
import com.draratro.csx.sagent.core.common.recipe_manager.FeedbackService;
import com.draratro.csx.sagent.core.common.recipe_manager.RecipeManagerFeedbackArg;
import com.draratro.csx.sagent.fw.messaging.service.SAgentServiceRemoteException;
import com.draratro.csx.sagent.logging.log.SAgentClientLoggingLog;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.common.TransitTimeClientKey;
import com.draratro.csx.sagent.util.log.LogWriter;
import com.draratro.csx.sagent.util.net.NetworkHelper;

public class FeedbackServiceInvoker {

    private static final String CLIENT_POST_TIME = "CLIENT_POST_TIME";

    private final PresentationListener mPresentationListener;
    private final int mLogLevel;
    private final AbortableServiceFactory mServiceFactory;
    private final FeedbackService mFeedbackService;

    private final LocalClientLoggingService mClientLoggingService;
    private final ClientServiceExceptionUtil mExUtil;

    /**
     * Holds only the thread from the latest startPutFeedback call; it is null before the first
     * call and after an abort.
     */
    private Thread mThreadForFeedback;

    private final Object mFeedbackLock = new Object();

    public FeedbackServiceInvoker(
            PresentationListener presentationListener, int logLevel,
            LocalClientLoggingService clientLoggingService,
            final ClientServiceExceptionUtil exUtil, NetworkHelper networkHelper,
            ServerAccessInfo serverAccessInfo) {
        mPresentationListener = presentationListener;
        mLogLevel = logLevel;
        mServiceFactory = new RemoteServiceFactory(logLevel, networkHelper, serverAccessInfo);
        mFeedbackService = mServiceFactory.getService(FeedbackService.class);
        mClientLoggingService = clientLoggingService;
        mExUtil = exUtil;
    }

    public void startPutFeedback(final RecipeManagerFeedbackArg feedbackArg, final int logLevel) {
        putFeedback(feedbackArg, logLevel);
    }

    public void abortPutNegativeFeedbacks() {
        if (mThreadForFeedback == null) {
            return;
        }
        // Both the interrupt and the remote abort are issued before joining; an interrupt of the
        // calling thread during join is swallowed and the field is still cleared.
        mThreadForFeedback.interrupt();
        mServiceFactory.abortRemoteAccess();
        try {
            mThreadForFeedback.join();
        } catch (InterruptedException ignored) {
            ;
        }
        // After the last request, new thread will be created
        mThreadForFeedback = null;
    }

    private void putFeedback(final RecipeManagerFeedbackArg feedbackArg, final int logLevel) {
        mThreadForFeedback = mExUtil.newThreadWithLogging(new Runnable() {

            @Override
            public void run() {
                // The lock serializes uploads, so the temporary log level set on the shared
                // factory is not changed by another upload mid-call.
                synchronized (mFeedbackLock) {
                mServiceFactory.setLogLevel(logLevel);

                LogWriter.writePerformanceLog(TransitTimeClientKey.C_RecipeManagerInvoker_putFeedback_before_upload);
                try {
                    mFeedbackService.outputLog(feedbackArg);
                } catch (SAgentServiceRemoteException e) {
                    // An interrupted upload, as from abortPutNegativeFeedbacks, ends quietly
                    // without notifying the listener; the finally block still runs.
                    if (e.getCause() instanceof InterruptedException) {
                        return;
                    } else if (e.getCause() instanceof SAgentException) {
                        // SAgentException causes are forwarded as is, and any other cause is
                        // wrapped as UNKNOWN_ERROR. A successful upload sends nothing to the
                        // listener.
                        mPresentationListener.onResult((SAgentException) e.getCause(), null);
                    } else {
                        mPresentationListener
                                .onResult(new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, e.getCause()), null);
                    }
                    return;
                } finally {
                    LogWriter.writePerformanceLog(TransitTimeClientKey.C_RecipeManagerInvoker_putFeedback_after_upload);
                    // Sends the collected timing list as a CLIENT_POST_TIME log after success and
                    // failure alike.
                    mClientLoggingService.logging(new SAgentClientLoggingLog(CLIENT_POST_TIME, LogWriter
                            .getTimeListLog(true)));
                    LogWriter.outputTimeListLog();

                    mServiceFactory.setLogLevel(mLogLevel);
                }
                }
            }
        });
        mThreadForFeedback.start();
    }

}
