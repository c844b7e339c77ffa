/*
 * Decides which of up to two concurrent recipe results is final for one execute call. Each worker
 * reports through updateResult, which passes the result on as partial and then confirms it at once
 * when valid, or confirms the stored result once the other side has also finished. A client result
 * is stored only when valid, while a server result is always stored, so when both fail the
 * server's outcome is the one confirmed.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.hybrid;

import static com.google.common.base.Preconditions.checkNotNull;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemIdFw;
import com.draratro.csx.sagent.recipe.processor.RecipeProcessorContext;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * class HybridResultRuling
 *
 *
 */
final class HybridResultRuling {

    private final Logger mLogger = LoggerFactory.getLogger(HybridResultRuling.class);

    private final HybridResultListener mResultListener;

    /**
     * Result to confirm; after the checks below it is never null at notification time.
     */
    private ExecutedResult mExecutedResult;
    /**
     * Guarantees onConfirmedResult is called once even if both results are valid.
     */
    private boolean mNotified;
    private boolean mClientFinished;
    private boolean mServerFinished;

    /**
     * Constructor
     *
     * @param resultListener
     */
    HybridResultRuling(HybridResultListener resultListener) {
        mResultListener = checkNotNull(resultListener);
    }

    /**
     * Synchronized because the client and server workers call this from different threads.
     */
    synchronized void updateResult(ExecutedResult clientExecutedResult, ProviderType executedProvider) {
        checkNotNull(clientExecutedResult);

        mResultListener.onPartialResult(clientExecutedResult);

        final ProviderType providerType = clientExecutedResult.getProvider();
        mLogger.debug("HybridResultRuling.ExecutedResult.updateResult() : in clientResult = {}", providerType);

        final boolean isClient = (ProviderType.CLIENT_SIDE.equals(providerType));
        // Tells whether the opposite provider has already reported, which decides whether nothing
        // better can arrive.
        boolean isOtherFinished = (isClient) ? mServerFinished : mClientFinished;
        boolean isValidResult = isValidResult(clientExecutedResult, executedProvider);

        // Example: client returns the default recipe (invalid) first: not stored and not
        // confirmed; the server then returns a context: valid, stored and confirmed.
        if (isValidResult || !isClient) {
            mExecutedResult = clientExecutedResult;
        }

        // Example: server throws first: stored but not confirmed; client then fails too: other
        // finished, so the stored server error is confirmed.
        if (isValidResult || isOtherFinished) {
            if (!mNotified) {
                mNotified = true;

                mLogger.debug("HybridResultRuling.ExecutedResult.updateResult() : notify mExecutedResult = {}",
                        mExecutedResult);
                mResultListener.onConfirmedResult(mExecutedResult);
            }
        }

        if (isClient) {
            // Set only after the decision so the current call does not see itself as the other
            // side.
            mClientFinished = true;
        } else {
            mServerFinished = true;
        }
    }

    /**
     * Judging result is valid or invalid
     *
     * @param result
     * @param executedProvider provider type which already executed or null
     * @return true if is valid result
     */
    private boolean isValidResult(ExecutedResult result, ProviderType executedProvider) {
        RecipeProcessorContext recipeContext = result.getResultContext();

        boolean resultValue = false;

        if (executedProvider != null) {
            // With history, a result counts as valid only when it comes from the recorded
            // provider, even if it carries an error.
            resultValue = executedProvider.equals(result.getProvider());
        } else {
            if (ProviderType.CLIENT_SIDE.equals(result.getProvider())) {
                // A client result is valid only with a context, a NO_ERROR code, and a recipe
                // other than the default one.
                resultValue =
                        recipeContext != null && SAgentErrorCode.NO_ERROR.equals(recipeContext.getErrorCode())
                                && !isDefaultRecipeExecuted(recipeContext);
            } else {
                // A server result is valid whenever it has a context, whatever its error code.
                resultValue = recipeContext != null;
            }
        }

        return resultValue;
    }

    private boolean isDefaultRecipeExecuted(RecipeProcessorContext recipeContext) {
        ComponentConfigItem componentConfigItem = recipeContext.getComponentConfigItem();

        // Compares the executed component's id with the framework's default recipe id.
        return RecipeComponentConfigItemIdFw.getDefaultId().equals(componentConfigItem.getId());
    }

    /**
     * interface HybridResultListener
     *
     *
     */
    public interface HybridResultListener {

        void onConfirmedResult(ExecutedResult executedResult);

        /**
         * Called on every updateResult()
         *
         * @param clientExecutedResult
         */
        void onPartialResult(ExecutedResult clientExecutedResult);
    }
}
