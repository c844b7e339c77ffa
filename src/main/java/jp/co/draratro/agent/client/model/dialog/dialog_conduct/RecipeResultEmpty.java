/*
 * A RecipeResult with nothing to present: it records its creation time and reports a presentation
 * set with no presentations and the DONE dialog state.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionInfo;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionStateInfo;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.util.common.ResponseComplexity;

import java.util.Collections;
import java.util.List;

import jp.co.draratro.agent.client.dialog.task.presentation.PresentationSet;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;

/**
 * 何も無いレシピ結果
 */
public final class RecipeResultEmpty implements RecipeResult {

    private final long mStartedTime;

    public RecipeResultEmpty() {
        // The start time is the wall-clock milliseconds at construction, not when the set is read.
        mStartedTime = System.currentTimeMillis();
    }

    @Override
    public long getStartedTime() {
        return mStartedTime;
    }

    @Override
    public PresentationSet getPresentationSet() {
        // A new stateless anonymous set is built on each call.
        return new PresentationSet() {

            @Override
            public List<Presentation> getPresentations() {
                return Collections.emptyList();
            }

            @Override
            public DialogState getDialogState() {
                // Always reports DONE, whatever the caller.
                return DialogState.DONE;
            }

            @Override
            public RecipeFunctionInfo getRecipeFunction() {
                // Function info, function state info and response complexity are all null here,
                // unlike RecipeResultWithSentence, which returns empty info objects; callers
                // reading these must handle null.
                return null;
            }

            @Override
            public RecipeFunctionStateInfo getRecipeFunctionStateInfo() {
                return null;
            }

            @Override
            public ResponseComplexity getResponseComplexity() {
                return null;
            }
        };
    }

}
