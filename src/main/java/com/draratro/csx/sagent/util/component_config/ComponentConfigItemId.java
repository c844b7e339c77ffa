/*
 * Holds a non-empty string code as a value type; equality, hashing and toString all use the code,
 * and the deprecated members are thin wrappers or fixed answers.
 */
package com.draratro.csx.sagent.util.component_config;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.fw.common.CodeProvider;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;

import org.apache.commons.lang3.StringUtils;

/**
 * ComponentConfigItem ID.
 *
 */
public class ComponentConfigItemId implements SAgentSerializable, CodeProvider {
    private String mCode;

    public ComponentConfigItemId(String code) {
        // A null or empty code throws IllegalArgumentException here, whereas valueOf returns null
        // for the same input.
        Preconditions.checkArgument(StringUtils.isNotEmpty(code), "StringUtils.isNotEmpty(code)");
        mCode = code;
    }

    /**
     * ComponentConfigItemId.
     */
    @Override
    public String getCode() {
        return mCode;
    }

    /**
     * Calls ComponentConfigItemId.getCode().
     */
    @Deprecated
    public String getName() {
        return getCode();
    }

    /**
     * for display.
     */
    @Deprecated
    public String getNameForDisp() {
        // For code flight this returns flight_disp.
        return getName() + "_disp";
    }

    /**
     * Override hashCode and equals for compare target.
     */
    @Override
    public int hashCode() {
        return getCode().hashCode();
    }

    /**
     * Override hashCode and equals for compare target.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ComponentConfigItemId)) {
            return false;
        }

        final ComponentConfigItemId comItemId = (ComponentConfigItemId) obj;
        return getCode().equals(comItemId.getCode());
    }

    /**
     * Return ID string for log.
     */
    @Override
    public String toString() {
        return getCode();
    }

    public static ComponentConfigItemId valueOf(String code) {
        // Null or empty input gives null instead of an exception, so callers must check the
        // result; ComponentConfigItem.parse relies on the ComponentConfigItem constructor to
        // reject that null.
        return (StringUtils.isEmpty(code)) ? null
                : new ComponentConfigItemId(code);
    }

    /**
     * Always returns 0.
     */
    @Deprecated
    public int ordinal() {
        return 0;
    }
}
