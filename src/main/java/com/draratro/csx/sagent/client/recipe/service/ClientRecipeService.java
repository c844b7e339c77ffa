/*
 * Serves recipe requests on the client by handing each processor context to a single
 * ClientRecipeProcessor. The processor is created with the service and reused for every execute
 * call. Extra-resource and service-info requests throw UnsupportedOperationException.
 */
package com.draratro.csx.sagent.client.recipe.service;

import com.draratro.csx.sagent.client.recipe.processor.ClientRecipeProcessor;
import com.draratro.csx.sagent.recipe.processor.RecipeProcessorContext;
import com.draratro.csx.sagent.recipe.service.ExtraResourceRequest;
import com.draratro.csx.sagent.recipe.service.ExtraResourceResponse;
import com.draratro.csx.sagent.recipe.service.RecipeService;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfo;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfoRequest;

import java.util.List;

public class ClientRecipeService implements RecipeService {
    private ClientRecipeProcessor mRecipeProcessor = new ClientRecipeProcessor();

    @Override
    public RecipeProcessorContext execute(RecipeProcessorContext processorContext) {
        // Returns whatever context the processor's run produces for the given input.
        return mRecipeProcessor.run(processorContext);
    }

    @Override
    public List<ExtraResourceResponse> getExtraResource(List<ExtraResourceRequest> request) {
        throw new UnsupportedOperationException("getExtraResource");
    }

    @Override
    public RecipeServiceInfo getRecipeServiceInfo(RecipeServiceInfoRequest request) {
        throw new UnsupportedOperationException("getRecipeServiceInfo");
    }
}
