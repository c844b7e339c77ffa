package com.draratro.csx.sagent.client.service.lib.client_manager_service;

import android.content.Context;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.component_config.AndroidComponentConfigLoader;
import com.draratro.csx.sagent.util.component_config.ComponentConfig;

/**
 * The client's component config: the recipes this client serves and, for each reverse invoker
 * version, the phone-side ReverseInvokerTarget class (the item's extra). It is read once from the
 * asset {@link #ASSET_NAME}, whose name after "component-" is the ComponentConfigId.
 */
public abstract class ComponentConfigManager {

    public static final String ASSET_NAME = "component-default";

    private static ComponentConfig sComponentConfig;

    public static synchronized ComponentConfig getComponentConfig(final Context context) {
        if (sComponentConfig == null) {
            // The loader maps each code to the registered recipe ids.
            RecipeComponentConfigItemId.initialize();
            sComponentConfig = AndroidComponentConfigLoader.getDefault().load(context, ASSET_NAME);
        }
        return sComponentConfig;
    }
}
