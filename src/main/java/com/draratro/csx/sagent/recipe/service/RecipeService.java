package com.draratro.csx.sagent.recipe.service;

import com.draratro.csx.sagent.fw.messaging.service.SAgentService;
import com.draratro.csx.sagent.recipe.processor.RecipeProcessorContext;

import java.util.List;

/**
 * The recipe service: runs dialog turns and hands out extra resources and service information.
 */
public interface RecipeService extends SAgentService {

    /**
     * Runs one dialog turn.
     *
     * @param recipeProcessorContext the context sent by the client
     * @return the context with the turn's output
     */
    RecipeProcessorContext execute(RecipeProcessorContext recipeProcessorContext);

    List<ExtraResourceResponse> getExtraResource(List<ExtraResourceRequest> extraResourceRequestList);

    RecipeServiceInfo getRecipeServiceInfo(RecipeServiceInfoRequest recipeServiceInfoRequest);
}
