/*
 * Gives typed access to the dialog container's slot storage; every call forwards to the container,
 * so values are shared with anything else using it. A null slot value counts as empty, getString
 * turns values into text, and getInt parses that text, falling back to a default.
 */
package com.draratro.csx.sagent.recipe.core.dialog.impl;

import com.draratro.csx.sagent.recipe.core.dialog.DialogSlot;
import com.draratro.csx.sagent.recipe.core.dialog.Slots;
import com.draratro.csx.sagent.recipe.processor.DialogContainer;

public final class SlotsImpl implements Slots {

    private final DialogContainer mContainer;

    SlotsImpl(DialogContextBase dialogContext) {
        mContainer = dialogContext.getContainer();
    }

    @Override
    public void put(DialogSlot key, Object value) {
        mContainer.putSlot(key, value);
    }

    @Override
    public void remove(DialogSlot key) {
        mContainer.removeSlot(key);
    }

    @Override
    public Object get(DialogSlot key) {
        return mContainer.getSlot(key);
    }

    @Override
    public String getString(DialogSlot key) {
        // A null slot becomes "", and any other value is turned into text by its toString, so an
        // Integer 5 gives "5".
        return isNotEmpty(key) ? get(key).toString() : "";
    }

    @Override
    public int getInt(DialogSlot key, int defaultValue) {
        // "12" gives 12, while "abc", " 12" (parseInt does not trim) and "" all give defaultValue.
        if (isNotEmpty(key)) {
            String value = getString(key);

            if (!"".equals(value)) {
                try {
                    return Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    // not an integer; fall back to the default value.
                }
            }
        }
        return defaultValue;
    }

    @Override
    public boolean isNotEmpty(DialogSlot key) {
        return get(key) != null;
    }
}
