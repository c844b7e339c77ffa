/*
 * Records process log entries on the dialog container, prefixing each key with the full name of
 * the current component config item when one is set, and reads all entries back from the
 * container.
 */
package com.draratro.csx.sagent.recipe.core.dialog.impl;

import com.draratro.csx.sagent.recipe.core.dialog.ProcessLogs;
import com.draratro.csx.sagent.recipe.processor.DialogContainer;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.util.Map;

public final class ProcessLogsImpl implements ProcessLogs {

    private final DialogContainer mContainer;

    private ComponentConfigItem mComponetConfigItem;

    ProcessLogsImpl(final DialogContextBase dialogContextBase) {
        mContainer = dialogContextBase.getContainer();
    }

    void setComponentConfigItem(final ComponentConfigItem componentConfigItem) {
        mComponetConfigItem = componentConfigItem;
    }

    /**
     * Example: with a config item whose full name is "A" and key "k", the stored key is "A-k";
     * with no item it stays "k", and getAll returns keys as they were stored.
     */
    @Override
    public void put(final String key, final String value) {
        final StringBuilder builder = new StringBuilder();
        if (mComponetConfigItem != null) {
            builder.append(mComponetConfigItem.getFullName());
            builder.append("-");
        }
        builder.append(key);
        mContainer.putProcessLog(builder.toString(), value);
    }

    @Override
    public Map<String, String> getAll() {
        return mContainer.getProcessLogs();
    }
}
