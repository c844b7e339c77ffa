/*
 * Reads a text resource of component lines and turns each meaningful line into a
 * ComponentConfigItem. The result is kept as a fixed list tagged with a ComponentConfigId. load
 * reads the whole resource as UTF-8 before any parsing starts, so a read failure and a syntax
 * failure surface as different SAgentException codes. get and size answer from the config's own
 * copy of the items, and add, remove and set fall through to AbstractList, which rejects changes.
 */
package com.draratro.csx.sagent.util.component_config;

import com.google.common.base.Preconditions;
import com.google.common.io.CharStreams;
import com.google.common.io.Closeables;
import com.draratro.csx.sagent.fw.common.InputResource;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * Component config for single version
 * 
 * Loaded from text lines of below format. Empty lines and lines starting with '#' are skipped.
 * [format]
 *   sagent-{TYPE.name}-{ComponentConfigItemId.code}-{componentConfigItem.versionName} {extraString}
 * [example]
 *   sagent-recipe-flight-s1p1r0
 *   sagent-recipe-flight-s1p1r1 Single origin tea!
 *   sagent-reverseinvoker-datetime-r1
 * </pre>
 */
public final class ComponentConfig extends AbstractList<ComponentConfigItem> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ComponentConfig.class);

    private ComponentConfigId mCompoConfId;

    private List<ComponentConfigItem> mItems;

    public ComponentConfig(ComponentConfigId id, List<ComponentConfigItem> items) {
        mCompoConfId = id;
        // Copies the given list, so later changes to the caller's list do not reach this config; a
        // null list fails here with NullPointerException.
        mItems = new ArrayList<>(items);
    }

    public ComponentConfigId getComponentConfigId() {
        return mCompoConfId;
    }

    @Override
    public ComponentConfigItem get(int index) {
        return mItems.get(index);
    }

    @Override
    public int size() {
        return mItems.size();
    }

    @Override
    public final void add(int index, ComponentConfigItem element) {
        super.add(index, element);
    }

    @Override
    public final ComponentConfigItem remove(int index) {
        return super.remove(index);
    }

    @Override
    public final ComponentConfigItem set(int index, ComponentConfigItem element) {
        return super.set(index, element);
    }

    /**
     * @param comId
     * @param input InputResource of the component config file.
     * @return ComponentConfig
     */
    public static ComponentConfig load(ComponentConfigId comId, final InputResource input) {
        Preconditions.checkNotNull(input);

        List<String> lines;
        try {
            InputStream in = input.open();
            // A null stream fails with NullPointerException here, which the IOException handler
            // below does not catch.
            Preconditions.checkNotNull(in, "InputResource#open() must return non-null value. input=%s", input);
            try {
                lines = CharStreams.readLines(new InputStreamReader(in, "UTF-8"));
            } finally {
                // Runs whether or not reading succeeds; an IOException from closing is swallowed
                // so it cannot replace the read result.
                Closeables.close(in, true /* swallowIOException */);
            }
        } catch (IOException e) {
            LOGGER.error("ComponentConfig resource not found");
            // Any IOException while opening or reading is reported as a missing resource, with the
            // cause attached.
            throw new SAgentException(SAgentErrorCode.COMPONENT_CONFIG_RESOURCE_NOT_FOUND, e);
        }

        List<ComponentConfigItem> items = new ArrayList<>(lines.size());
        for (String line : lines) {
            // Lines are trimmed first, so an indented '#' line still counts as a comment and a
            // whitespace-only line is skipped.
            line = line.trim();
            if (line.length() <= 0 || line.charAt(0) == '#') {
                continue;
            }
            // One malformed line throws from parse and aborts the whole load; no partial config is
            // returned.
            items.add(ComponentConfigItem.parse(line));
        }

        return new ComponentConfig(comId, items);
    }

}
