/*
 * Holder with final fields for the presentations, dialog state, recipe function details and
 * response complexity that a presenter reads through PresentationSet. The no-argument constructor
 * builds a placeholder in the ERROR state, while the full constructor stores whatever it is given.
 */
package jp.co.draratro.agent.client.dialog.task.presentation.impl;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionInfo;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionStateInfo;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.util.common.ResponseComplexity;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.dialog.task.presentation.PresentationSet;

public final class PresentationSetImpl implements PresentationSet {

    private final List<Presentation> mPresentations;

    private final DialogState mDialogState;

    private final RecipeFunctionInfo mRecipeFunction;

    private final RecipeFunctionStateInfo mRecipeFunctionStateInfo;

    private final ResponseComplexity mResponseComplexity;

    /** Creates an empty set in error state */
    public PresentationSetImpl() {
        // A fresh empty list, so getPresentations on an error set returns an empty list rather
        // than null.
        mPresentations = new ArrayList<Presentation>();
        mDialogState = DialogState.ERROR;
        // Both function info fields are left null, so readers of an error set get null from both
        // function getters.
        mRecipeFunction = null;
        mRecipeFunctionStateInfo = null;
        // An error set still reports NORMAL complexity rather than null.
        mResponseComplexity = ResponseComplexity.NORMAL;
    }

    /**
     * No null checks or copies: the list reference is kept, so later changes by the caller show
     * through getPresentations.
     */
    public PresentationSetImpl(final List<Presentation> presentations, final DialogState dialogState,
            final RecipeFunctionInfo recipeFunction,
            final RecipeFunctionStateInfo recipeFunctionStateInfo,
            final ResponseComplexity responseComplexity) {
        mPresentations = presentations;
        mDialogState = dialogState;
        mRecipeFunction = recipeFunction;
        mRecipeFunctionStateInfo = recipeFunctionStateInfo;
        mResponseComplexity = responseComplexity;
    }

    @Override
    public List<Presentation> getPresentations() {
        // Returns the stored list itself, not a copy, so changes made through it alter this set.
        return mPresentations;
    }

    @Override
    public DialogState getDialogState() {
        return mDialogState;
    }

    @Override
    public RecipeFunctionInfo getRecipeFunction() {
        return mRecipeFunction;
    }

    @Override
    public RecipeFunctionStateInfo getRecipeFunctionStateInfo() {
        return mRecipeFunctionStateInfo;
    }

    @Override
    public ResponseComplexity getResponseComplexity() {
        return mResponseComplexity;
    }

}
