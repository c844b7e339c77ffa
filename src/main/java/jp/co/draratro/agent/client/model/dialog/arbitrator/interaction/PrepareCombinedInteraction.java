/*
 * Merges the succeeded results of a multi-event prepare into one recipe result. It builds on the
 * per-event results the base class collects and changes only what getRecipeResults returns. The
 * presentations of all results are joined in event order. Each sub result's own state presentation
 * is checked and dropped, and a single DONE state is added at the end. The first result supplies
 * the timing and recipe function data for the merged result.
 */
package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionInfo;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionStateInfo;
import com.draratro.csx.sagent.recipe.common.presentation.implement.StatePresentation;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.util.common.ResponseComplexity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.draratro.agent.client.dialog.task.presentation.PresentationSet;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;
import jp.co.draratro.agent.client.model.dialog.arbitrator.param.InteractionParams;

/**
 * Combines the presentations of several succeeded prepare results into a single RecipeResult.
 */
public class PrepareCombinedInteraction extends PrepareInteraction {

    public PrepareCombinedInteraction(final InteractionParams param, final String prepareTypeId,
            final PrepareListener prepareListener, final Event... prepareEvents) {
        super(param, prepareTypeId, prepareListener, prepareEvents);
    }

    @Override
    public List<RecipeResult> getRecipeResults() {
        final List<RecipeResult> recipeResults = super.getRecipeResults();
        // With zero or one succeeded result there is nothing to merge, so the base list is
        // returned unchanged, possibly empty.
        if (recipeResults.size() <= 1) {
            return recipeResults;
        } else {
            // Example: result A holds [text1, DONE] and result B holds [text2, card, DONE], so
            // this list ends as [text1, text2, card, DONE].
            final List<Presentation> presentations = new ArrayList<>();
            for (RecipeResult recipeResult : recipeResults) {
                for (Presentation presentation : recipeResult.getPresentationSet().getPresentations()) {
                    if (presentation instanceof StatePresentation) {
                        // Preconditions.checkState throws IllegalStateException for any state
                        // other than DONE. Every state presentation is skipped so that exactly one
                        // DONE is left, the one appended after the loop.
                        final StatePresentation statePresentation = (StatePresentation) presentation;
                        // sub results must be in DONE state
                        Preconditions.checkState(StatePresentation.State.DONE.equals(statePresentation.getState()));
                        continue;
                    }
                    presentations.add(presentation);
                }
            }
            // tell that combined interaction itself has been done
            presentations.add(new StatePresentation(StatePresentation.State.DONE));

            // The returned list is immutable and holds one entry. Started time, recipe function,
            // function state info and response complexity come from the first succeeded result,
            // while the dialog state is fixed at DONE.
            return Collections.singletonList((RecipeResult) new RecipeResult() {
                @Override
                public long getStartedTime() {
                    return recipeResults.get(0).getStartedTime();
                }

                @Override
                public PresentationSet getPresentationSet() {
                    return new PresentationSet() {
                        @Override
                        public List<Presentation> getPresentations() {
                            // Each getPresentationSet call builds a new PresentationSet, but all
                            // of them return this same list, filled when getRecipeResults ran.
                            return presentations;
                        }

                        @Override
                        public DialogState getDialogState() {
                            return DialogState.DONE;
                        }

                        @Override
                        public RecipeFunctionInfo getRecipeFunction() {
                            return recipeResults.get(0).getPresentationSet().getRecipeFunction();
                        }

                        @Override
                        public RecipeFunctionStateInfo getRecipeFunctionStateInfo() {
                            return recipeResults.get(0).getPresentationSet().getRecipeFunctionStateInfo();
                        }

                        @Override
                        public ResponseComplexity getResponseComplexity() {
                            return recipeResults.get(0).getPresentationSet().getResponseComplexity();
                        }
                    };
                }
            });
        }
    }
}
