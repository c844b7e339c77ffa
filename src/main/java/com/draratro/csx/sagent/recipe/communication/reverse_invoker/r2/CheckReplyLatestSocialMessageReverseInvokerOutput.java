/*
 * Carries the result of a check for the latest social message. Besides the history item the base
 * class requires, it holds the notified message, a found flag and a notification id, all fixed at
 * construction and read through getters.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2;

import com.draratro.csx.sagent.recipe.communication.api.a2.history.CommunicationHistoryItem;
import com.draratro.csx.sagent.util.communication.NotifiedMsgItem;

public class CheckReplyLatestSocialMessageReverseInvokerOutput extends CommunicationReverseInvokerOutput {

    private NotifiedMsgItem mItem;

    private boolean mHasLatestSocialMessage;

    private String mNotificationId;

    private CheckReplyLatestSocialMessageReverseInvokerOutput(CommunicationHistoryItem communicationHistoryItem) {
        super(communicationHistoryItem);
    }

    /**
     * Stores the three values as given; only the history item is null-checked, by the base
     * constructor.
     */
    public CheckReplyLatestSocialMessageReverseInvokerOutput(
            CommunicationHistoryItem communicationHistoryItem,
            NotifiedMsgItem msgItem,
            boolean hasLatestSocialMessage,
            String notificationId) {
        super(communicationHistoryItem);

        mItem = msgItem;
        mHasLatestSocialMessage = hasLatestSocialMessage;
        mNotificationId = notificationId;
    }

    public NotifiedMsgItem getItem() {
        return mItem;
    }

    public boolean hasMessage() {
        return mHasLatestSocialMessage;
    }

    public String getNotificationId() {
        return mNotificationId;
    }

}
