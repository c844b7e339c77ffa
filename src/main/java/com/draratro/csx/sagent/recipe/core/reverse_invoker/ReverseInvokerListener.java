/*
 * Callback that maps a ComponentConfigItem, input object and Locale to an object, possibly
 * throwing InterruptedException.
 */
package com.draratro.csx.sagent.recipe.core.reverse_invoker;

import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.util.Locale;

public interface ReverseInvokerListener {

    public Object onReverseInvoke(ComponentConfigItem item, Object inputString, Locale locale) throws InterruptedException;
}
