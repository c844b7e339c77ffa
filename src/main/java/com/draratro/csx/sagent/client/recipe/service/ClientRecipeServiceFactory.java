/*
 * Builds recipe services for the client messaging framework, accepting only the RecipeService
 * type. The lifecycle callbacks hold no state and do nothing.
 */
package com.draratro.csx.sagent.client.recipe.service;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.fw.common.LifecycleListener;
import com.draratro.csx.sagent.fw.messaging.service.SAgentService;
import com.draratro.csx.sagent.fw.messaging.service.SAgentServiceFactory;
import com.draratro.csx.sagent.recipe.service.RecipeService;

public class ClientRecipeServiceFactory implements SAgentServiceFactory, LifecycleListener {

    @Override
    public void init() {
        // do nothing
    }

    @Override
    public void destory() {
        // do nothing
    }

    @Override
    public <S extends SAgentService> S getService(Class<S> klass) {
        // A null class fails with NullPointerException before the name check.
        Preconditions.checkNotNull(klass);
        // Classes are compared by fully qualified name, so any other service type fails with
        // IllegalArgumentException.
        Preconditions.checkArgument(RecipeService.class.getName().equals(klass.getName()));
        // Each call returns a new service, so callers do not share a processor. The cast is
        // unchecked and relies on the name check above.
        return (S) new ClientRecipeService();
    }
}
