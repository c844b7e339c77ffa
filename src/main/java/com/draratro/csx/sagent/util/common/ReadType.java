/*
 * Read on/off setting keyed by an int id.
 */
package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * enum for read type
 */
public enum ReadType implements Transportable
{
    READ_ON(0), READ_OFF(1);

    private final int mId;

    private ReadType(int id)
    {
        mId = id;
    }

    public int getId()
    {
        return mId;
    }

    /**
     * Overloads Enum.valueOf with an int id; an unknown id such as 7 falls back to READ_OFF rather
     * than null.
     */
    public static ReadType valueOf(int id)
    {
        ReadType ret = READ_OFF;
        for (ReadType type : ReadType.values())
        {
            if (type.mId == id)
            {
                ret = type;
                break;
            }
        }
        return ret;
    }
}
