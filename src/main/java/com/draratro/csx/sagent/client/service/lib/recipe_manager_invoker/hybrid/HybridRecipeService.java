/*
 * Runs a recipe on a client-side service and a remote service in parallel and returns whichever
 * result the ruling confirms. execute first consults the shared history: if a provider already
 * succeeded for the same recipe context id, only that provider is started; otherwise both run on
 * their own threads. Each worker reports to a HybridResultRuling, which calls the private
 * listener; the listener stores the confirmed result and releases a latch that execute waits on
 * for a bounded time. A confirmed error is rethrown, a confirmed result is recorded in the history
 * and returned, and extra-resource and info requests go straight to the remote service.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.hybrid;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.hybrid.HybridResultRuling.HybridResultListener;
import com.draratro.csx.sagent.recipe.processor.RecipeProcessorContext;
import com.draratro.csx.sagent.recipe.service.ExtraResourceRequest;
import com.draratro.csx.sagent.recipe.service.ExtraResourceResponse;
import com.draratro.csx.sagent.recipe.service.RecipeService;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfo;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfoRequest;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * classHybridRecipeService
 *
 *
 */
final class HybridRecipeService implements RecipeService {

    private final Logger mLogger = LoggerFactory.getLogger(HybridRecipeService.class);

    private final RecipeService mRemoteRecipeService;
    private final RecipeService mClientRecipeService;
    /**
     * Shared with other instances built by the same factory, so provider choices carry over
     * between service objects.
     */
    private final ExecutedResultHistory mResultHistory;
    /**
     * Longest time execute blocks waiting for a confirmed result, in seconds.
     */
    private final long mRecipeMaxWaitingSec;

    /**
     * Constructor
     *
     * @param remoteRecipeService
     * @param clientRecipeService
     * @param resultHistory
     * @param recipeMaxWaitingSec
     */
    private HybridRecipeService(RecipeService remoteRecipeService, RecipeService clientRecipeService,
            ExecutedResultHistory resultHistory, long recipeMaxWaitingSec) {

        // Zero or negative would make the await below return at once with a timeout.
        Preconditions.checkArgument(recipeMaxWaitingSec > 0);

        mRemoteRecipeService = checkNotNull(remoteRecipeService);
        mClientRecipeService = checkNotNull(clientRecipeService);
        mResultHistory = checkNotNull(resultHistory);
        mRecipeMaxWaitingSec = recipeMaxWaitingSec;
    }

    @Override
    public RecipeProcessorContext execute(RecipeProcessorContext recipeProcessorContext) {
        checkNotNull(recipeProcessorContext);

        mLogger.trace("HybridRecipeService.execute() : in");

        // Get provider type which recipe service executed.
        ProviderType executedProviderType =
                mResultHistory.getExecutedProviderType(recipeProcessorContext.getRecipeContextId());

        // Gives the remote call a context object separate from the one the client call receives,
        // since both run at the same time.
        RecipeProcessorContext recipeProcessorContextForRemote = recipeProcessorContext.clone();

        // Prepare thread, list, etc for executing
        CountDownLatch confirmCountDown = new CountDownLatch(1);
        CountDownLatch partialCountDown = new CountDownLatch(1);
        // The listener owns the latches; the ruling only calls the listener, so the ruling never
        // touches thread coordination directly.
        MyHybridResultListener resultListener = new MyHybridResultListener(confirmCountDown, partialCountDown);
        HybridResultRuling hybridResultRuling = new HybridResultRuling(resultListener);
        // Collects started workers so they can be interrupted if the waiting thread is
        // interrupted; skipped providers add nothing.
        List<Thread> threadList = new ArrayList<Thread>();

        // Execute recipe service for each provider
        executeWithThread(recipeProcessorContext, hybridResultRuling, ProviderType.CLIENT_SIDE, executedProviderType,
                threadList);
        // With a history hit, exactly one of these two calls starts a thread; with no hit, both
        // start.
        executeWithThread(recipeProcessorContextForRemote, hybridResultRuling, ProviderType.REMOTO_SERVER,
                executedProviderType, threadList);

        // Get confirmed result
        RecipeProcessorContext result = null;
        RuntimeException error = null;
        try {
            // Returns false when the time runs out before the ruling confirms anything; worker
            // threads are not joined and keep running in either case.
            boolean confirmed = confirmCountDown.await(mRecipeMaxWaitingSec, TimeUnit.SECONDS);
            if (confirmed) {
                // Reading the listener field here is visible across threads because the count-down
                // happens after the write and await returns after the count-down.
                result = resultListener.mExecutedResult.getResultContext();
                error = resultListener.mExecutedResult.getError();
            } else {
                mLogger.debug("HybridRecipeService.execute() : await timeout");
                // A timeout is reported as a communication timeout, even when the client side is
                // the slow one.
                error = new SAgentException(SAgentErrorCode.COMMUNICATION_SERVER_RESPONSE_TIMEOUT_EXCEPTION,
                        "HybridRecipeService await timeout.");
            }
        } catch (InterruptedException e) {
            // On interrupt both result and error stay null, so execute returns null and records no
            // history.
            mLogger.debug("HybridRecipeService.execute() : interrupted");
            for (Thread thread : threadList) {
                thread.interrupt();
            }
            // Restores the interrupt flag so callers further up can still see the interruption.
            Thread.currentThread().interrupt();
        }

        // Throw exception if error
        if (error != null) {
            // A confirmed result whose error is set, for example a remote call that threw,
            // surfaces on the caller thread here.
            throw error;
        }

        // Add history if success (no error)
        if (result != null) {
            // The returned context's id becomes the key, so the next call with that id runs only
            // this provider.
            mResultHistory.addSuccessHistory(resultListener.mExecutedResult);
        }

        mLogger.trace("HybridRecipeService.execute() : out");

        return result;
    }

    /**
     * Execute thread which call recipe service
     *
     * @param recipeRocessorContext
     * @param resultRuling
     * @param recipeServiceProvicer
     * @param executedProvider provider type which already executed or null
     * @param threadList
     */
    private void executeWithThread(RecipeProcessorContext recipeRocessorContext, HybridResultRuling resultRuling,
            ProviderType recipeServiceProvicer, ProviderType executedProvider, List<Thread> threadList) {
        checkNotNull(recipeRocessorContext);
        checkNotNull(resultRuling);
        checkNotNull(recipeServiceProvicer);
        checkNotNull(threadList);

        // Example: history says REMOTO_SERVER, so the CLIENT_SIDE call lands here and starts no
        // thread; with no history both branches run.
        if (executedProvider != null && !recipeServiceProvicer.equals(executedProvider)) {
            mLogger.trace(
                    "HybridRecipeService.executeWithThread() : don't execute. not equal executedProvicer. provider = {}, executedProvider = {}",
                    recipeServiceProvicer, executedProvider);
        } else {
            final RecipeProcessorContext finalContext = recipeRocessorContext;
            final HybridResultRuling finalResultRuling = resultRuling;
            final ProviderType finalProvider = recipeServiceProvicer;
            final ProviderType finalExecutedProvider = executedProvider;

            // A fresh thread per provider per execute call; no pool is used.
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    executeInternal(finalContext, finalResultRuling, finalProvider, finalExecutedProvider);
                }
            });

            thread.start();
            threadList.add(thread);
        }
    }

    /**
     * Call recipe service to execute input recipe
     *
     * @param recipeProcessorContext
     * @param resultRuling
     * @param provider
     * @param executedProvider
     */
    private void executeInternal(RecipeProcessorContext recipeProcessorContext, HybridResultRuling resultRuling,
            ProviderType provider, ProviderType executedProvider) {
        // Any provider other than CLIENT_SIDE maps to the remote service.
        RecipeService recipeService = (provider == ProviderType.CLIENT_SIDE) ? mClientRecipeService
                : mRemoteRecipeService;

        RecipeProcessorContext resultContext = null;
        RuntimeException errorException = null;
        try {
            mLogger.trace("HybridRecipeService.executeInternal() : service start, provider = {}", provider);

            // Runs on the worker thread and may block until the remote call completes.
            resultContext = recipeService.execute(recipeProcessorContext);

            mLogger.trace("HybridRecipeService.executeInternal() : service end, provider = {}", provider);
        } catch (RuntimeException e) {
            // Runtime failures are not propagated from the worker; they become the error half of
            // an ExecutedResult.
            errorException = e;
            mLogger.debug("HybridRecipeService.executeInternal() : catch RuntimeException {}, provider = {}", e,
                    provider);
        }

        mLogger.debug("HybridRecipeService.executeInternal() : excecuted with recipe service, provider = {}", provider);
        // Reports success or failure alike, passing the history provider so the ruling can tell
        // whether this single provider's result counts as valid.
        resultRuling.updateResult(new ExecutedResult(resultContext, errorException, provider), executedProvider);
    }

    @Override
    public List<ExtraResourceResponse> getExtraResource(List<ExtraResourceRequest> extraResourceRequestList) {
        checkNotNull(extraResourceRequestList);
        // Only the remote service answers extra-resource requests; the client service is never
        // consulted.
        return mRemoteRecipeService.getExtraResource(extraResourceRequestList);
    }

    @Override
    public RecipeServiceInfo getRecipeServiceInfo(RecipeServiceInfoRequest recipeServiceInfoRequest) {
        checkNotNull(recipeServiceInfoRequest);
        return mRemoteRecipeService.getRecipeServiceInfo(recipeServiceInfoRequest);
    }

    /**
     * class Builder
     *
     *
     */
    public static class Builder {

        /**
         * All four settings are required; build rejects the builder until each one has been set.
         */
        private RecipeService mRemoteRecipeService;
        private RecipeService mClientRecipeService;
        private ExecutedResultHistory mResultHistory;
        private long mRecipeMaxWaitingSec;

        public Builder addRemoteRecipeService(RecipeService aRemoteRecipeService) {
            mRemoteRecipeService = checkNotNull(aRemoteRecipeService);
            return this;
        }

        public Builder addClientRecipeService(RecipeService aClientRecipeService) {
            mClientRecipeService = checkNotNull(aClientRecipeService);
            return this;
        }

        public Builder addExcecutedResultHistory(ExecutedResultHistory aResultHistory) {
            mResultHistory = checkNotNull(aResultHistory);
            return this;
        }

        public Builder addRecipeMaxWaitingSec(long aRecipeMaxWaitingSec) {
            // Checked here as well as in the constructor, so a bad value fails at the setter call
            // rather than at build.
            checkArgument(aRecipeMaxWaitingSec > 0);
            mRecipeMaxWaitingSec = aRecipeMaxWaitingSec;
            return this;
        }

        public HybridRecipeService build() {
            checkState(mRemoteRecipeService != null);
            checkState(mClientRecipeService != null);
            checkState(mResultHistory != null);
            checkState(mRecipeMaxWaitingSec > 0);

            return new HybridRecipeService(mRemoteRecipeService, mClientRecipeService, mResultHistory,
                    mRecipeMaxWaitingSec);
        }
    }

    /**
     * class MyHybridResultListener
     *
     *
     */
    private static class MyHybridResultListener implements HybridResultListener {

        /**
         * Released once when a confirmed result arrives; execute waits on it.
         */
        private final CountDownLatch mConfirmCountDown;
        private final CountDownLatch mPartialCountDown;

        /**
         * Written by a worker thread and read by execute after the confirm latch opens.
         */
        private ExecutedResult mExecutedResult;
        private ExecutedResult mPartialExecutedResult;

        /**
         * Constructor
         *
         * @param confirmCountDown
         * @param partialCountDown
         */
        public MyHybridResultListener(CountDownLatch confirmCountDown, CountDownLatch partialCountDown) {

            mConfirmCountDown = checkNotNull(confirmCountDown);
            mPartialCountDown = checkNotNull(partialCountDown);
        }

        @Override
        public void onConfirmedResult(ExecutedResult executedResult) {
            // The result is stored before the count-down so the waiting thread sees it; the ruling
            // calls this at most once per execute.
            mExecutedResult = checkNotNull(executedResult);

            mConfirmCountDown.countDown();
        }

        @Override
        public void onPartialResult(ExecutedResult executedResult) {
            // Keeps only the first partial result; later ones are ignored, and the ruling's lock
            // prevents two workers racing on this check.
            if (mPartialExecutedResult == null) {
                mPartialExecutedResult = checkNotNull(executedResult);

                mPartialCountDown.countDown();
            }
        }
    }
}
