/*
 * Immutable record of one recipe run: its start time, the presentations it produced, and the
 * RecipeManagerInvoker whose exec context holds the recipe stack that the next task's start() can
 * inherit.
 */
package jp.co.draratro.agent.client.dialog.task.recipe.impl;

import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.RecipeManagerInvoker;

import jp.co.draratro.agent.client.dialog.task.presentation.PresentationSet;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;

/**
 * {@link RecipeResult}の実装です。
 */
public final class RecipeResultImpl implements RecipeResult {

    /**
     * Milliseconds from System.currentTimeMillis(), recorded when the task started.
     */
    private final long mStartedTime;

    private final PresentationSet mPresentationSet;

    private final RecipeManagerInvoker mRecipeManagerInvoker;

    public RecipeResultImpl(final long startedTime, final PresentationSet presentationSet,
            final RecipeManagerInvoker recipeManagerInvoker) {
        mStartedTime = startedTime;
        // Stored as given; for error and interruption outcomes the base task passes an empty
        // PresentationSetImpl.
        mPresentationSet = presentationSet;
        mRecipeManagerInvoker = recipeManagerInvoker;
    }

    @Override
    public long getStartedTime() {
        return mStartedTime;
    }

    @Override
    public PresentationSet getPresentationSet() {
        return mPresentationSet;
    }

    /**
     * 前回のレシピ実行状態を引き継ぐために利用するRecipeManagerInvokerへのアクセサです。
     */
    public RecipeManagerInvoker getRecipeManagerInvoker() {
        return mRecipeManagerInvoker;
    }
}
