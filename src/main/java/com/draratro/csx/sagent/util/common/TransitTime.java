/*
 * One timing record: a time string plus either a TransitTimeKey or a free text. Each constructor
 * sets the other field to null, so a record never holds both.
 */
package com.draratro.csx.sagent.util.common;

public class TransitTime implements Cloneable {
    private final String mText;
    private final TransitTimeKey mKey;
    private final String mTime;
    private final long mTid;

    public TransitTime(final TransitTimeKey key, final String time) {
        mKey = key;
        mTime = time;
        // Takes the id of the thread that constructs the record.
        mTid = Thread.currentThread().getId();
        mText = null;
    }

    public TransitTime(final String text, final String time) {
        mText = text;
        mTime = time;
        mTid = Thread.currentThread().getId();
        mKey = null;
    }

    public String getText() {
        return mText;
    }

    public TransitTimeKey getKey() {
        return mKey;
    }

    public String getTime() {
        return mTime;
    }

    public long getTid() {
        return mTid;
    }
}
