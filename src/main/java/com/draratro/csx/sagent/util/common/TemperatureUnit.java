/*
 * Maps two temperature units to a numeric code and a display name, with static lookups from either
 * value back to the constant.
 */
package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum TemperatureUnit implements Transportable {

    CELSIUS(0, "Celsius"), FAHRENHEIT(1, "Fahrenheit");

    private int mValue;
    private String mName;

    private TemperatureUnit(final int value, final String name) {
        mValue = value;
        mName = name;
    }

    public int getValue() {
        return mValue;
    }

    public String getName() {
        return mName;
    }

    /**
     * Returns null for any code other than 0 or 1: fromInt(1) gives FAHRENHEIT and fromInt(2)
     * gives null.
     */
    public static TemperatureUnit fromInt(final int value) {
        for (TemperatureUnit unit : TemperatureUnit.values()) {
            if (unit.mValue == value) {
                return unit;
            }
        }
        return null;
    }

    /**
     * The match is exact and case-sensitive, so fromName("celsius") and fromName(null) both return
     * null.
     */
    public static TemperatureUnit fromName(final String name) {
        for (TemperatureUnit unit : TemperatureUnit.values()) {
            if (unit.mName.equals(name)) {
                return unit;
            }
        }
        return null;
    }
}
