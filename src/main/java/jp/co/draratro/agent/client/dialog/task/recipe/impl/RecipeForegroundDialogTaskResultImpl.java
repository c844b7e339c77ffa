/*
 * Immutable result of a foreground recipe task, holding the error code, an optional service status
 * and the RecipeResult built by RecipeBaseDialogTaskImpl.
 */
package jp.co.draratro.agent.client.dialog.task.recipe.impl;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import jp.co.draratro.agent.client.dialog.task.recipe.RecipeForegroundDialogTaskResult;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;

/**
 * {@link RecipeForegroundDialogTaskImpl}のＤＴＲ実装です。
 */
public final class RecipeForegroundDialogTaskResultImpl implements
        RecipeForegroundDialogTaskResult {

    private final SAgentErrorCode mErrorCode;

    /**
     * May be null; the base task passes null on success, on interruption and on an onStart
     * failure.
     */
    private final ServiceStatus mServiceStatus;

    private final RecipeResult mRecipeResult;

    public RecipeForegroundDialogTaskResultImpl(final SAgentErrorCode errorCode,
                                                final ServiceStatus serviceStatus, final RecipeResult recipeResult) {
        // errorCode and recipeResult are required, and checkNotNull throws NullPointerException
        // for either being null; serviceStatus is not checked.
        Preconditions.checkNotNull(errorCode);
        Preconditions.checkNotNull(recipeResult);
        mErrorCode = errorCode;
        mServiceStatus = serviceStatus;
        mRecipeResult = recipeResult;
    }

    @Override
    public SAgentErrorCode getErrorCode() {
        return mErrorCode;
    }

    @Override
    public RecipeResult getRecipeResult() {
        return mRecipeResult;
    }

    @Override
    public ServiceStatus getServiceStatus() {
        return mServiceStatus;
    }
}
