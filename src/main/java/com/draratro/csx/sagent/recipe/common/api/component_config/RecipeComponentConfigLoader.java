/*
 * Loads a component config and rebuilds each of its items so that the item id becomes the matching
 * RecipeComponentConfigItemId constant. Item order and the config id are kept.
 */
package com.draratro.csx.sagent.recipe.common.api.component_config;

import com.draratro.csx.sagent.fw.common.InputResource;
import com.draratro.csx.sagent.util.component_config.ComponentConfig;
import com.draratro.csx.sagent.util.component_config.ComponentConfigId;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;

import java.util.ArrayList;
import java.util.List;

public class RecipeComponentConfigLoader {

  /**
   * Process-wide instance, replaceable through setDefault. Both accessors are synchronized on the
   * class, so a replaced loader is visible to later getDefault calls.
   */
  private static RecipeComponentConfigLoader sDefault = new RecipeComponentConfigLoader();

  public static synchronized RecipeComponentConfigLoader getDefault() {
    return sDefault;
  }

  public static synchronized void setDefault(RecipeComponentConfigLoader loader) {
    sDefault = loader;
  }

  public ComponentConfig load(ComponentConfigId id, InputResource input) {
    ComponentConfig loaded = ComponentConfig.load(id, input);
    List<ComponentConfigItem> items = new ArrayList<ComponentConfigItem>();
    for (ComponentConfigItem loadedItem : loaded) {
      items.add(convertItem(loadedItem));
    }
    return new ComponentConfig(loaded.getComponentConfigId(), items);
  }

  private ComponentConfigItem convertItem(ComponentConfigItem item) {
    // Needs RecipeComponentConfigItemIdFw to be initialized, which happens when
    // RecipeComponentConfigItemId is loaded. An unknown code yields a null item id.
    ComponentConfigItemId itemId = RecipeComponentConfigItemIdFw.fromCode(item.getId().getCode());
    return new ComponentConfigItem(item.getType(), itemId, item.getSupportVersion(), item.getPresentationVersion(),
        item.getReverseInvokerVersion(), item.getExtra());
  }

}
