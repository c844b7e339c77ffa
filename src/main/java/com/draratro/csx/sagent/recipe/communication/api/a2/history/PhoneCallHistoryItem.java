/*
 * Holds one call-log entry: its outgoing, incoming or missed type, the phone number and a time
 * value. All three are final and must be non-null, so an instance never changes after
 * construction.
 */
package com.draratro.csx.sagent.recipe.communication.api.a2.history;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * 通話履歴アイテム
 */
public class PhoneCallHistoryItem implements Transportable {

    private final PhoneCallHistoryType mPhoneCallHistoryType;

    private final String mPhoneNumber;

    private final Long mTime;

    public static enum PhoneCallHistoryType implements Transportable {
        OUTGOING, /** 発信 */
        INCOMING, /** 着信 */
        MISSED    /** 不在着信 */
    }

    public PhoneCallHistoryItem(PhoneCallHistoryType phoneCallHistoryType, String phoneNumber, Long time) {
        // A null argument throws NullPointerException here, so none of the getters ever returns
        // null.
        mPhoneCallHistoryType = Preconditions.checkNotNull(phoneCallHistoryType);
        mPhoneNumber = Preconditions.checkNotNull(phoneNumber);
        mTime = Preconditions.checkNotNull(time);
    }

    public PhoneCallHistoryType getPhoneCallHistoryType() {
        return mPhoneCallHistoryType;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public Long getTime() {
        return mTime;
    }
}
