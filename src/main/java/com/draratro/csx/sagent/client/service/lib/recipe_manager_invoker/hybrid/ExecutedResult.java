/*
 * Holds the outcome of one recipe service call: the returned context, the runtime exception it
 * threw, or both, plus which provider produced it. Fields are final, so an instance never changes
 * after construction.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.hybrid;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.draratro.csx.sagent.recipe.processor.RecipeProcessorContext;

class ExecutedResult {
    private final RecipeProcessorContext mResultContext;
    private final RuntimeException mError;
    private final ProviderType mProvider;

    public ExecutedResult(RecipeProcessorContext resultContext, RuntimeException error, ProviderType provider) {
        // At least one of context and error must be non-null; a result carrying both is accepted,
        // so callers check each field on its own.
        checkArgument(resultContext != null || error != null);
        mResultContext = resultContext;
        mError = error;
        // Provider is mandatory because both the ruling and the history decide by it.
        mProvider = checkNotNull(provider);
    }

    /**
     * @return mResultContext
     */
    public RecipeProcessorContext getResultContext() {
        return mResultContext;
    }

    /**
     * @return mError
     */
    public RuntimeException getError() {
        return mError;
    }

    /**
     * @return mProvider
     */
    public ProviderType getProvider() {
        return mProvider;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(ExecutedResult.class)
                .add("mResultContext", mResultContext)
                .add("mError", mError)
                .add("mProvider", mProvider).toString();
    }
}
