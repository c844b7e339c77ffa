/*
 * Bundles the per-execution state a client recipe run needs: a history manager initialized with
 * the Android context, its own recipe stack built from the given one, and a shared
 * ContextExecState whose decision callers can block on.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.lib.history.HistoryManager;

public class ClientRecipeExecContext {
    private final HistoryManager mHistoryManager = new HistoryManager();
    private final ContextExecState mContextExecState;
    private final RecipeStack mRecipeStack;

    public ClientRecipeExecContext(Context context, RecipeStack recipeStack, ContextExecState contextExecState) {
        Preconditions.checkNotNull(context);
        mContextExecState = Preconditions.checkNotNull(contextExecState);
        // A null stack is treated as an empty one, so getRecipeStack never returns null.
        final RecipeStack stack = recipeStack == null ? new RecipeStack() : recipeStack;
        mRecipeStack = new RecipeStack(stack); // Creates a copy
        mHistoryManager.initialize(context);
    }

    public RecipeStack getRecipeStack() {
        return mRecipeStack;
    }

    public HistoryManager getHistoryManager() {
        return mHistoryManager;
    }

    public boolean waitForDecided() throws InterruptedException {
        return mContextExecState.waitForDecided();
    }
}
