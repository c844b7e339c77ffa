/*
 * Remembers which provider produced a recent successful result for a recipe context id, so a later
 * call with the same id can go straight to that provider. Only the newest entries are kept, and
 * both methods are synchronized so an add and a lookup never interleave.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.hybrid;

import static com.google.common.base.Preconditions.checkNotNull;

import com.draratro.csx.sagent.recipe.processor.RecipeProcessorContext;

import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * class ExecutedResultHistory
 *
 *
 */
class ExecutedResultHistory {

    /**
     * Upper bound on stored entries; the eleventh add evicts the oldest.
     */
    private static final int MAX_HISTORY_SIZE = 10;

    private final Queue<ExecutedResult> mHistory;

    /**
     * Constructor
     */
    public ExecutedResultHistory() {
        mHistory = new ConcurrentLinkedQueue<ExecutedResult>();
    }

    public synchronized void addSuccessHistory(ExecutedResult executedResult) {
        // Only results with a context are stored, which lets the lookup call methods on it without
        // a null check.
        checkNotNull(executedResult.getResultContext());

        mHistory.add(executedResult);

        // Each add inserts exactly one item, so removing one from the head keeps the size at ten
        // at most.
        if (mHistory.size() > MAX_HISTORY_SIZE) {
            mHistory.poll();
        }
    }

    public synchronized ProviderType getExecutedProviderType(UUID recipeContextId) {
        checkNotNull(recipeContextId);

        ProviderType result = null;
        // Scans from oldest to newest and returns the first matching provider, or null when the id
        // is absent.
        for (ExecutedResult executedResult : mHistory) {
            RecipeProcessorContext recipeContext = executedResult.getResultContext();

            UUID recipeContextId2 = recipeContext.getRecipeContextId();
            if (recipeContextId.equals(recipeContextId2)) {
                result = executedResult.getProvider();
                break;
            }
        }

        return result;
    }
}
