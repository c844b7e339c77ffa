/*
 * Builds and caches one ComponentConfig per id from the recipe dialog resource manager's
 * entry-point list. The map is built on the first call to getComponentConfig or viewAllMap, both
 * synchronized on the class, and is then kept with no reload, so later changes to the entry points
 * are not seen. Each entry-point key becomes a ComponentConfigId, and each string pair under it is
 * parsed into a ComponentConfigItem. findComponentConfigItem searches one config's items by type
 * and id.
 */
package com.draratro.csx.sagent.componentset;

import com.draratro.csx.sagent.server.resource.manager.RecipeDialogResourceManager;
import com.draratro.csx.sagent.util.component_config.ComponentConfig;
import com.draratro.csx.sagent.util.component_config.ComponentConfigId;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * manages the ComponentConfig instances in whole SAgent.
 */
public abstract class ComponentConfigManager
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ComponentConfigManager.class);

    /**
     * Null until first access; read and written only inside the two synchronized accessors.
     */
    private static Map<ComponentConfigId, ComponentConfig> sCompoConfs;

    public static synchronized ComponentConfig getComponentConfig(final ComponentConfigId id)
    {
        if (sCompoConfs == null)
        {
            sCompoConfs = loadAllComponentConfigs();
        }
        return sCompoConfs.get(id);
    }

    /**
     * Not synchronized itself; it reaches the cache only through getComponentConfig. It returns
     * the first item whose type is the same constant and whose id equals itemId, or null when no
     * item matches.
     */
    public static ComponentConfigItem findComponentConfigItem(final ComponentConfigId id,
                                                              final ComponentConfigItemType type,
                                                              final ComponentConfigItemId itemId)
    {
        ComponentConfig compoConf = getComponentConfig(id);
        for (Iterator<ComponentConfigItem> i = compoConf.iterator(); i.hasNext(); )
        {
            final ComponentConfigItem item = i.next();
            if (item.getType() == type && item.getId().equals(itemId))
            {
                return item;
            }
        }
        return null;
    }

    private static Map<ComponentConfigId, ComponentConfig> loadAllComponentConfigs()
    {
        Map<ComponentConfigId, ComponentConfig> map = new HashMap<ComponentConfigId, ComponentConfig>();
        for (Map.Entry<String, List<String[]>> entry : RecipeDialogResourceManager.INSTANCE.getEntryPointList()
            .entrySet())
        {
            ComponentConfigId compoConfId = ComponentConfigId.fromName(entry.getKey());
            ComponentConfig compoConf =
                new ComponentConfig(compoConfId, loadItems(entry.getValue()));
            // If two keys map to the same ComponentConfigId, the one iterated later replaces the
            // earlier config.
            map.put(compoConfId, compoConf);
            for (ComponentConfigItem item : compoConf)
            {
                LOGGER.info("##### ComponentConfigManager loaded: key={}, ComponentConfigId.name={}",
                    compoConfId,
                    item.getFullName());
            }
        }
        return map;
    }

    public static List<ComponentConfigItem> loadItems(List<String[]> entryPoints)
    {
        List<ComponentConfigItem> list = new ArrayList<ComponentConfigItem>(entryPoints.size());
        for (String[] item : entryPoints)
        {
            // Each array needs at least two elements; {"weather", "main"} is parsed as
            // "sagent-recipe-weather main".
            list.add(ComponentConfigItem.parse("sagent-recipe-" + item[0] + " " + item[1]));
        }
        return list;
    }

    public static synchronized Map<ComponentConfigId, ComponentConfig> viewAllMap()
    {
        if (sCompoConfs == null)
        {
            sCompoConfs = loadAllComponentConfigs();
        }
        // Read-only view backed by the cached map, not a copy.
        return Collections.unmodifiableMap(sCompoConfs);
    }

}
