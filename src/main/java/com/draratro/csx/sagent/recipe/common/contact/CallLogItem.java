/*
 * Immutable record of one call-log entry: its type, its phone number and a date held as a long.
 * The constructor rejects a null type or number with Guava's checkNotNull, which throws
 * NullPointerException, so neither getter ever returns null.
 */
package com.draratro.csx.sagent.recipe.common.contact;

import com.google.common.base.Preconditions;

/**
 * Class for storing Call Log information.
 */
public final class CallLogItem {

    private final CallLogType mCallLogType;
    private final String      mPhoneNumber;
    private final long mDate;

    public static enum CallLogType {
        /**
         * 着信
         */
        INCOMING,

        /**
         * 発信
         */
        OUTGOING,

        /**
         * 不在
         */
        MISSED
    }

    public CallLogItem(CallLogType callLogType, String phoneNumber, long date) {
        Preconditions.checkNotNull(callLogType);
        Preconditions.checkNotNull(phoneNumber);
        mCallLogType = callLogType;
        mPhoneNumber = phoneNumber;
        mDate = date;
    }

    public CallLogType getCallLogType() {
        return mCallLogType;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public long getDate() {
        return mDate;
    }

}
