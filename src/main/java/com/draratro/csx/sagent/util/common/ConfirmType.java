/*
 * Confirmation modes, each with an int code and a lower-case name, plus lookups from either form.
 */
package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum ConfirmType implements Transportable
{

    NORMAL(0, "normal"), SIMPLE(1, "simple");

    private int mValue;
    private String mName;

    private ConfirmType(int value, String name)
    {
        mValue = value;
        mName = name;
    }

    public int getValue()
    {
        return mValue;
    }

    public String getName()
    {
        return mName;
    }

    /**
     * Linear scan over values(); fromInt(1) gives SIMPLE, while a code with no match, such as 5,
     * gives null.
     */
    public static ConfirmType fromInt(final int value)
    {
        for (ConfirmType type : ConfirmType.values())
        {
            if (type.mValue == value)
            {
                return type;
            }
        }

        return null;
    }

    /**
     * Matches the stored name, not the constant name: fromName("simple") gives SIMPLE, but
     * "SIMPLE" or null gives null.
     */
    public static ConfirmType fromName(final String name)
    {
        for (ConfirmType type : ConfirmType.values())
        {
            if (type.mName.equals(name))
            {
                return type;
            }
        }

        return null;
    }

}
