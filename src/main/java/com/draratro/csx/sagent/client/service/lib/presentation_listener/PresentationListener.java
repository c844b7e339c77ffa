/*
 * Callbacks from the presentation service. One onResult delivers a successful presentation with
 * dialog info, the other delivers an exception with a service status. onRecipeServiceInfo answers
 * a recipe service info request.
 */
package com.draratro.csx.sagent.client.service.lib.presentation_listener;

import com.draratro.csx.sagent.recipe.service.RecipeServiceInfo;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfoRequest;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.common.ServiceStatus;

public interface PresentationListener {

    void onResult(PresentationListParcelableWithDialogInfo presentation);

    void onResult(SAgentException exception, ServiceStatus serviceStatus);

    void onRecipeServiceInfo(RecipeServiceInfoRequest recipeServiceInfoRequest, RecipeServiceInfo recipeServiceInfo,
            SAgentException exception, ServiceStatus serviceStatus);

}
