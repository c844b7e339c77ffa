package com.draratro.csx.sagent.common.util.common;

/**
 * A cell holding a value set from another thread or callback ("Re" - return value).
 */
public class Re<T> {

    private volatile T mValue;

    public Re(T value) {
        mValue = value;
    }

    public T getValue() {
        return mValue;
    }

    public void setValue(T value) {
        mValue = value;
    }
}
