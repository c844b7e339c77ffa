/*
 * Reports the time of the most recent clock-read history entry. invoke accepts only
 * ClockReverseInvokerInput, and invokeClockRequest loads history newest first, limited to one
 * item. It copies that item's time into the output when the item is a clock-check entry. Other
 * commands yield null.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.clock.r2;

import android.content.Context;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.recipe.clock.api.a2.ClockCheckTimeHistoryItem;
import com.draratro.csx.sagent.recipe.clock.reverse_invoker.r2.ClockReverseInvokerInput;
import com.draratro.csx.sagent.recipe.clock.reverse_invoker.r2.ClockReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.common.api.HistoryItem;

import java.util.Locale;

public class ClockReverseInvokerTarget extends ReverseInvokerTarget {

    @Override
    public Object invoke(Context context, Object input, Locale locale) throws InterruptedException {
        if (input instanceof ClockReverseInvokerInput) {
            return invokeClockRequest((ClockReverseInvokerInput) input);
        }
        return null;
    }

    private ClockReverseInvokerOutput invokeClockRequest(ClockReverseInvokerInput input) throws InterruptedException {
        ClockReverseInvokerOutput output = null;
        switch (input.getCommandType()) {
            case GET_HISTORY_CLOCK_READ_TIME:
                // Stays 0 when the history is empty or when the newest item is not a
                // ClockCheckTimeHistoryItem; the output then carries 0.
                Long lastCheckTimeInMillis = 0L;
                // Only the latest history item is loaded
                for (HistoryItem item : loadHistoryOrderByDateDesc(null, Integer.valueOf(1)).getHistoryItemList()) {
                    if (item instanceof ClockCheckTimeHistoryItem) {
                        lastCheckTimeInMillis = ((ClockCheckTimeHistoryItem) item).getTimeInMillis();
                    }
                }
                output = new ClockReverseInvokerOutput(lastCheckTimeInMillis);
                break;
            default:
                break;
        }
        return output;
    }

}
