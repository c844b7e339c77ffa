/*
 * Builds a local recipe service and exposes three operations on it: a blocking dispatch, an abort
 * of in-flight remote access, and an asynchronous fetch of service info. The constructor creates
 * one ReverseInvoker and one service factory and passes both, with a ServiceStatusChecker, into
 * the LocalRecipeService. Every operation delegates to that service. After a dispatch or an info
 * fetch succeeds, the collected time-list log is posted through the client logging service and
 * then written locally.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker;

import com.draratro.csx.sagent.client.service.lib.exception.ClientServiceExceptionUtil;
import com.draratro.csx.sagent.client.service.lib.net.ServerAccessInfo;
import com.draratro.csx.sagent.client.service.lib.presentation_listener.PresentationListener;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.hybrid.AbortableServiceFactory;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.hybrid.HybridRecipeServiceFactory;
import com.draratro.csx.sagent.core.common.recipe_manager.RecipeManagerDispatchArg;
import com.draratro.csx.sagent.logging.log.SAgentClientLoggingLog;
import com.draratro.csx.sagent.recipe.core.reverse_invoker.ReverseInvoker;
import com.draratro.csx.sagent.recipe.core.reverse_invoker.ReverseInvokerListener;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfoRequest;
import com.draratro.csx.sagent.util.common.TransitTimeClientKey;
import com.draratro.csx.sagent.util.log.LogWriter;
import com.draratro.csx.sagent.util.net.NetworkHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Recipe実行機能の公開を担うクラスです。<br>
 * RecipeService の機能を利用したリモート通信の実施、またはRecipeプロセッサエンジン
 * を直接実行します。<br>
 * 
 */

public class RecipeManagerInvoker {

    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());

    private final ReverseInvoker mReverseInvoker;

    private final AbortableServiceFactory mRecipeServiceFactory;

    private final LocalRecipeService mRecipeService;

    private final LocalClientLoggingService mClientLoggingService;

    private final ClientServiceExceptionUtil mExUtil;

    private static final String CLIENT_POST_TIME = "CLIENT_POST_TIME";
    /**
     * Fixed at false, so createServiceFactnory always returns a RemoteServiceFactory here and the
     * hybrid branch is not taken.
     */
    private static final boolean ENABLE_HYBRID_RECIPE = false;

    public RecipeManagerInvoker(ClientRecipeExecContext clientRecipeExecContext,
            PresentationListener presentationListener,
            ReverseInvokerListener reverseInvokerListener,
            int localServiceHashCode,
            LocalClientLoggingService clientLoggingService,
            ClientServiceExceptionUtil exUtil, NetworkHelper networkHelper, ServerAccessInfo connection) {
        mReverseInvoker = new ReverseInvoker(reverseInvokerListener);
        // The factory must exist before LocalRecipeService is built because it is passed in. The
        // ReverseInvoker created above is the same instance given to the service.
        mRecipeServiceFactory = createServiceFactnory(ENABLE_HYBRID_RECIPE, localServiceHashCode, exUtil, networkHelper, connection);
        ServiceStatusChecker serviceStatusChecker = new ServiceStatusChecker(networkHelper, connection);
        mRecipeService = new LocalRecipeService(clientRecipeExecContext, mRecipeServiceFactory,
                serviceStatusChecker, presentationListener, mReverseInvoker);
        this.mClientLoggingService = clientLoggingService;
        this.mExUtil = exUtil;
    }

    /**
     * クライアントのRecipe実行コンテキストの取得
     * 
     * @return クライアントのRecipe実行コンテキスト
     */
    public ClientRecipeExecContext getClientRecipeExecContext() {
        return mRecipeService.getClientRecipeExecContext();
    }

    /**
     * サービスの起動と、Recipe実行の委譲を行います 同期的な処理となり、Recipe実行が完了した時点で処理終了となります
     * 
     * @param dispatchArg
     *            リクエストで送信するデータ
     * @param messageLogLevel
     *            ログレベル
     * @throws InterruptedException
     *             スレッドが中断された場合
     */
    public void startDispatching(RecipeManagerDispatchArg dispatchArg, int messageLogLevel) throws InterruptedException {
        // Set on the calling thread before dispatch so the level is in place when this request
        // starts.
        mRecipeService.setLogLevel(messageLogLevel);

        LogWriter.writePerformanceLog(TransitTimeClientKey.C_RecipeManagerInvoker_startDispatching_before_run);
        try {
            // Blocks the caller until recipe execution completes. abortDispatching from another
            // thread is the way to cut a remote request short.
            mRecipeService.dispatch(dispatchArg);
        } catch (InterruptedException e) {
            mLogger.debug("startDispatching() worker thread interrupted");
            LogWriter.writePerformanceLog(TransitTimeClientKey.C_RecipeManagerInvoker_startDispatching_interrupted_run);
            // Rethrown after logging, so the after-run mark and the time-list post below are
            // skipped on interruption.
            throw e;
        }

        LogWriter.writePerformanceLog(TransitTimeClientKey.C_RecipeManagerInvoker_startDispatching_after_run);
        outputTimeListLog(CLIENT_POST_TIME);
    }

    /**
     * 実行中のHttpリクエストの abort を試みます.
     */
    public void abortDispatching() {
        // Intended to be called from a thread other than the one blocked in startDispatching; it
        // has no effect on the local state of this class.
        mRecipeService.abortRemoteAccess();
    }

    /**
     * Recipe Service のサービス情報(RecipeServiceInfo)を非同期的に取得
     * 
     * @param request
     *            リクエストデータ
     */
    public void getRecipeServiceInfo(final RecipeServiceInfoRequest request) {
        // The work runs on a new thread created through mExUtil, so the caller returns at once.
        // Any result reaches the caller only through the request object, because nothing is
        // returned here.
        mExUtil.newThreadWithLogging(new Runnable() {
            @Override
            public void run() {
                LogWriter.writePerformanceLog(TransitTimeClientKey.C_RecipeManagerInvoker_getRecipeServiceInfo_before_get);
                mRecipeService.getRecipeServiceInfo(request);
                LogWriter.writePerformanceLog(TransitTimeClientKey.C_RecipeManagerInvoker_getRecipeServiceInfo_after_get);
                outputTimeListLog(CLIENT_POST_TIME);
            }
        }).start();
    }

    /**
     * サービスオブジェクトを生成するためのサービスファクトリを作成。
     * 
     * @return サービスファクトリ
     */
    private AbortableServiceFactory createServiceFactnory(boolean recipe, int hashCode,
            ClientServiceExceptionUtil exUtil, NetworkHelper networkHelper, ServerAccessInfo connection) {
        AbortableServiceFactory result;
        // The int is forwarded as the first constructor argument, which RemoteServiceFactory names
        // messageDispatcherPublishTime.
        result = recipe ? new HybridRecipeServiceFactory(hashCode, networkHelper, connection) : new RemoteServiceFactory(hashCode, networkHelper,
                connection);
        mLogger.debug("RecipeManagerInvoker.createServiceFactnory() : enableHybridRecipe = {}", recipe);
        return result;
    }

    /**
     * serverType labels the posted entry; the same CLIENT_POST_TIME label is used by both callers.
     */
    private void outputTimeListLog(String serverType) {
        // LOGGING FW < ログのPOST結果について > SAgentClientLoggingLogSenderServiceへ、
        // リクエストをすることで、Logging FWに溜まったログをPOSTさせる。
        mClientLoggingService.logging(new SAgentClientLoggingLog(
                // サーバー種別とクライアントのタイムリスト情報を付与
                serverType, LogWriter.getTimeListLog(true)));
        LogWriter.outputTimeListLog();
    }

}
