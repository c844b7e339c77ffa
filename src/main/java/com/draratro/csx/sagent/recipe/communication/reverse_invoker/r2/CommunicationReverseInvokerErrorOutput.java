/*
 * Reports a failed contact lookup with the history item, an error kind and a contact count.
 * CONTACT_SIZE_LIMIT is the only error kind, and callers fill in the count with the setter after
 * construction.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.communication.api.a2.history.CommunicationHistoryItem;

public class CommunicationReverseInvokerErrorOutput extends CommunicationReverseInvokerOutput {

    public CommunicationReverseInvokerErrorOutput(CommunicationHistoryItem communicationHistoryItem, ReverseInvokerErrorType errorType) {
        super(communicationHistoryItem);
        this.mErrorType = errorType;
    }

    private ReverseInvokerErrorType mErrorType;

    /**
     * Stays 0 until setContactItemCount is called; nothing here ties it to the error type.
     */
    private int mContactItemCount;

    public enum ReverseInvokerErrorType implements Transportable {
        CONTACT_SIZE_LIMIT,
    }

    public ReverseInvokerErrorType getReverseInvokerErrorType() {
        return mErrorType;
    }

    public int getContactItemCount() {
        return mContactItemCount;
    }

    public void setContactItemCount(int contactItemCount) {
        mContactItemCount = contactItemCount;
    }
}
