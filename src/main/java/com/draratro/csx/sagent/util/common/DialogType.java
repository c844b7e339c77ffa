/*
 * Display modes for a dialog, each tied to an int code and a short name, with lookups from either
 * form.
 */
package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum DialogType implements Transportable
{

    FULL_DISP(0, "fullDsp"),
    TINY_DISP(1, "tinyDsp"),
    NO_DISP(2, "noDisp"),
    NO_DISP_A3(3, "noDispA3"),
    TINY_DISP_AIZU(4, "tinyDispAizu");

    private int mValue;
    private String mName;

    DialogType(int value, String name)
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
     * Linear scan over values(); fromInt(3) gives NO_DISP_A3, and a code outside 0 to 4 gives
     * null.
     */
    public static DialogType fromInt(final int value)
    {
        for (DialogType type : DialogType.values())
        {
            if (type.mValue == value)
            {
                return type;
            }
        }

        return null;
    }

    /**
     * Compares the stored names exactly, so fromName("noDisp") gives NO_DISP while "NO_DISP" or
     * null gives null.
     */
    public static DialogType fromName(final String name)
    {
        for (DialogType type : DialogType.values())
        {
            if (type.mName.equals(name))
            {
                return type;
            }
        }

        return null;
    }

}
