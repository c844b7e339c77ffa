/*
 * Lists the two item types, each with an int value and the name used in config lines such as
 * sagent-reverseinvoker-datetime-r1. fromInt and fromName scan values() and return null when
 * nothing matches, so callers must reject unknown input.
 */
package com.draratro.csx.sagent.util.component_config;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * ComponentConfigItem type.
 *
 */
public enum ComponentConfigItemType implements Transportable {

    RECIPE(0, "recipe"),
    REVERSE_INVOKER(1, "reverseinvoker");

    private int mValue;
    private String mName;

    ComponentConfigItemType(int value, String name) {
        mValue = value;
        mName = name;
    }

    public int getValue() {
        return mValue;
    }

    public String getName() {
        return mName;
    }

    public static ComponentConfigItemType fromInt(int value) {
        for (ComponentConfigItemType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        return null;
    }

    public static ComponentConfigItemType fromName(String name) {
        for (ComponentConfigItemType type : values()) {
            // Matching is exact and case-sensitive, so Recipe is not found.
            if (type.mName.equals(name)) {
                return type;
            }
        }
        return null;
    }

}
