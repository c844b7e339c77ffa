/*
 * Concrete recipe task that fixes the result type to RecipeForegroundDialogTaskResult: the base
 * class runs the recipe and calls createDialogTaskResult here for every outcome, which wraps it in
 * RecipeForegroundDialogTaskResultImpl. The same params object goes to the base class and is kept
 * here so getForegroundDialogTaskParams can return it.
 */
package jp.co.draratro.agent.client.dialog.task.recipe.impl;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import jp.co.draratro.agent.client.dialog.task.core.internal.ForegroundDialogTaskParams;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeForegroundDialogTask;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeForegroundDialogTaskParams;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeForegroundDialogTaskResult;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;

/**
 * 一般的なレシピを実行するフォアグラウンドダイアログタスク実装です。
 */
public final class RecipeForegroundDialogTaskImpl
        extends RecipeBaseDialogTaskImpl<RecipeForegroundDialogTaskResult>
        implements RecipeForegroundDialogTask {

    /**
     * Same object passed to super, kept with its foreground type for
     * getForegroundDialogTaskParams.
     */
    private final RecipeForegroundDialogTaskParams mRecipeForegroundDialogTaskParams;

    public RecipeForegroundDialogTaskImpl(final RecipeForegroundDialogTaskParams recipeForegroundDialogTaskParams) {
        super(recipeForegroundDialogTaskParams);
        this.mRecipeForegroundDialogTaskParams = recipeForegroundDialogTaskParams;
    }

    @Override
    public ForegroundDialogTaskParams getForegroundDialogTaskParams() {
        return mRecipeForegroundDialogTaskParams;
    }

    @Override
    protected RecipeForegroundDialogTaskResult createDialogTaskResult(final SAgentErrorCode errorCode,
                                                                      final ServiceStatus serviceStatus,
                                                                      final RecipeResult recipeResult) {
        // The result constructor rejects a null errorCode or recipeResult with
        // NullPointerException; serviceStatus may be null.
        return new RecipeForegroundDialogTaskResultImpl(errorCode, serviceStatus, recipeResult);
    }
}
