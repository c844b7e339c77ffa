/*
 * Turns a RECIPE component config item into a ReverseInvokerTarget. It finds the REVERSE_INVOKER
 * entry that has the same ID and reverse invoker version, then instantiates the class named in
 * that entry's extra field through reflection. Each failure is reported as SAgentException with
 * the coordination error code and the item's text, except a null class loader, which raises
 * RuntimeException.
 */
package com.draratro.csx.sagent.client.service.lib.client_manager_service;

import android.content.Context;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemType;

public abstract class ReverseInvokerCoodinator {
    public static ReverseInvokerTarget coodinate(final Context context,
                                                 final ComponentConfigItem item) throws SAgentException {
        final ClassLoader classLoader = ReverseInvokerCoodinator.class.getClassLoader();
        if (classLoader == null) {
            throw new RuntimeException();
        }

        final ComponentConfigItemId id = item.getId();
        final Integer version = item.getReverseInvokerVersion();

        // The null check on version comes before version <= 0, so short-circuit evaluation avoids
        // unboxing a null Integer. Items that are not recipes or have no positive version are
        // rejected.
        if (item.getType() != ComponentConfigItemType.RECIPE
                || id == null || version == null || version <= 0) {
            throw new SAgentException(
                    SAgentErrorCode.COMPONENT_CONFIG_ITEM_REVERSE_INVOKER_COODINATION_ERROR,
                    item.toString());
        }

        for (final ComponentConfigItem ridev: ComponentConfigManager
                .getComponentConfig(context)) {
            // The first entry that matches type, ID and version wins, because the method returns
            // from inside the loop. Versions are compared by value with Integer.equals.
            if (ridev.getType() == ComponentConfigItemType.REVERSE_INVOKER
                    && id.equals(ridev.getId()) && version.equals(ridev.getReverseInvokerVersion())) {
                final String className = ridev.getExtra();
                if (className == null) {
                    throw new SAgentException(
                            SAgentErrorCode.COMPONENT_CONFIG_ITEM_REVERSE_INVOKER_COODINATION_ERROR,
                            item.toString());
                }
                try {
                    // forName with true runs the class's static initializers, and newInstance
                    // needs an accessible no-arg constructor. A class that is not a
                    // ReverseInvokerTarget fails the cast inside the try and is wrapped like the
                    // other reflection errors.
                    return (ReverseInvokerTarget) Class.forName(className, true, classLoader).newInstance();
                } catch (final Exception e) {
                    throw new SAgentException(
                            SAgentErrorCode.COMPONENT_CONFIG_ITEM_REVERSE_INVOKER_COODINATION_ERROR,
                            item.toString(),
                            e);
                }
            }
        }

        // Reached only when no config entry matched.
        throw new SAgentException(
                SAgentErrorCode.COMPONENT_CONFIG_ITEM_REVERSE_INVOKER_COODINATION_ERROR,
                item.toString());
    }
}
