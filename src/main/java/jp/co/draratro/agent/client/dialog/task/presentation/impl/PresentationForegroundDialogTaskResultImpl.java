/*
 * Immutable pair of the error code and the recipe result that a presentation task hands to its
 * listener's onEnd.
 */
package jp.co.draratro.agent.client.dialog.task.presentation.impl;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import jp.co.draratro.agent.client.dialog.task.presentation.PresentationForegroundDialogTaskResult;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;

/** Implementation of ForegroundDialogTaskResult for presentation */
public final class PresentationForegroundDialogTaskResultImpl
        implements PresentationForegroundDialogTaskResult {

    private final SAgentErrorCode mErrorCode;

    private final RecipeResult mRecipeResult;

    /**
     * Constructor
     *
     * @param errorCode error code
     * @param recipeResult result of recipe
     */
    public PresentationForegroundDialogTaskResultImpl(final SAgentErrorCode errorCode,
            final RecipeResult recipeResult) {
        // A null error code throws IllegalArgumentException; the recipe result is not checked and
        // may be null.
        Preconditions.checkArgument(errorCode != null);
        mErrorCode = errorCode;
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

}
