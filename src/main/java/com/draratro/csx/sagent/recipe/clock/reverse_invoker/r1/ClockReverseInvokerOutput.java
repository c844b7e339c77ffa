package com.draratro.csx.sagent.recipe.clock.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Output of the clock reverse invoker: whether the alarm could be set.
 */
public class ClockReverseInvokerOutput implements Transportable {

    private ClockSlotCheckResultStatus mCheckResultStatus;

    public ClockReverseInvokerOutput(ClockSlotCheckResultStatus checkResultStatus) {
        mCheckResultStatus = checkResultStatus;
    }
}
