/*
 * Wraps a config name as a value key. fromName is the only way to build one, and the constructor
 * rejects a null name with NullPointerException. Equality, hashing and toString all use the name
 * alone, so two ids with the same name match in maps and sets.
 */
package com.draratro.csx.sagent.util.component_config;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * ComponentConfig ID.
 */
public class ComponentConfigId implements Transportable {
    private final String mName;

    private ComponentConfigId(String name) {
        mName = Preconditions.checkNotNull(name);
    }

    public String getName() {
        return mName;
    }

    public static ComponentConfigId fromName(String name) {
        return new ComponentConfigId(name);
    }

    @Override
    public String toString() {
        return mName;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ComponentConfigId)) {
            return false;
        }

        final ComponentConfigId other = (ComponentConfigId) obj;
        return mName.equals(other.mName);
    }

    @Override
    public int hashCode() {
        return mName.hashCode();
    }

}
