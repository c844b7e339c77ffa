package com.draratro.csx.sagent.recipe.communication.api.a1;

import com.draratro.csx.sagent.recipe.common.api.HistoryItem;

/**
 * SMS履歴を表すクラスです
 */
public class SmsHistoryItem extends HistoryItem {

    /**
     * メッセージを一意に識別するID
     */
    private String mMessageId;

    /**
     * 送信日時
     */
    private Long mDate;

    /**
     * コンストラクタです
     *
     * @param accessIndex access index
     * @param messageId message id
     * @param date date
     */
    public SmsHistoryItem(int accessIndex, String messageId, Long date) {
        // The access index goes to HistoryItem. The message id and date are stored as passed, and
        // either may be null.
        super(accessIndex);
        mMessageId = messageId;
        mDate = date;
    }

    public String getMessageId() {
        return mMessageId;
    }

    /**
     * Boxed, so this may return null.
     */
    public Long getDate() {
        return mDate;
    }
}
