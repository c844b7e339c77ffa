/*
 * Records one message-read event as a read type, a message id and a receive time. All three must
 * be non-null at construction, and afterwards they can only be read.
 */
package com.draratro.csx.sagent.recipe.communication.api.a2.history;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.Transportable;

public final class MessageReadHistoryItem implements Transportable {

    private MessageReadHistoryType mHistoryType;

    private String mMessageId;

    private Long mMessageReceiveTime;

    public static enum MessageReadHistoryType implements Transportable {
        SMS /** SMSの既読履歴を表す */
    }

    public MessageReadHistoryItem(MessageReadHistoryType historyType, String messageId, Long messageReceiveTime) {
        // checkNotNull returns its argument, so each value is checked and assigned in one step.
        // Any null throws NullPointerException, and no object is created.
        mHistoryType = Preconditions.checkNotNull(historyType);
        mMessageId = Preconditions.checkNotNull(messageId);
        mMessageReceiveTime = Preconditions.checkNotNull(messageReceiveTime);
    }

    public MessageReadHistoryType getMessageReadHistoryType() {
        return mHistoryType;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public Long getMessageReceiveTime() {
        return mMessageReceiveTime;
    }
}
