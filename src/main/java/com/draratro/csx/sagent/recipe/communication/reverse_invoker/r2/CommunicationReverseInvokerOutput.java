/*
 * Root of the reverse-invoker output types in this package; each subclass must pass a non-null
 * history item up, which is then exposed read-only.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.communication.api.a2.history.CommunicationHistoryItem;

public abstract class CommunicationReverseInvokerOutput implements Transportable {

    private CommunicationHistoryItem mCommunicationHistoryItem;

    public CommunicationReverseInvokerOutput(CommunicationHistoryItem communicationHistoryItem) {
        // checkNotNull throws NullPointerException for null, so every output carries a history
        // item.
        this.mCommunicationHistoryItem = Preconditions.checkNotNull(communicationHistoryItem);
    }

    public CommunicationHistoryItem getCommunicationHistoryItem() {
        return mCommunicationHistoryItem;
    }

}
