package com.draratro.csx.sagent.recipe.communication.api.a1;

import com.draratro.csx.sagent.recipe.common.api.HistoryItem;

/**
 * 着信履歴を表すクラスです
 */
public class CallHistoryItem extends HistoryItem {

    /**
     * 電話番号
     */
    private String mPhoneNumber;

    /**
     * The incoming call time.
     */
    private Long mCallTime;

    /**
     * コンストラクタです
     *
     * @param accessIndex access index
     * @param phoneNumber phone number
     * @param callTime call time
     */
    public CallHistoryItem(int accessIndex, String phoneNumber, Long callTime) {
        // The access index is handed to HistoryItem. Number and time are stored as passed, with no
        // null check.
        super(accessIndex);
        mPhoneNumber = phoneNumber;
        mCallTime = callTime;
    }

    /**
     * 電話番号を取得します
     *
     * @return 電話番号
     */
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * Boxed, so this returns null when the constructor was given a null time.
     */
    public Long getCallTime() {
        return mCallTime;
    }
}
