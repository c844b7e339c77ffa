/*
 * Carries one time value in milliseconds back from the clock reverse invoker; it is set once by
 * the public constructor and read through the getter.
 */
package com.draratro.csx.sagent.recipe.clock.reverse_invoker.r4;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * clock reverse-invokerの出力
 *
 */
public class ClockReverseInvokerOutput implements Transportable {

    /**
     * Leaves mTimeInMillis null.
     */
    private ClockReverseInvokerOutput() {

    }

    public ClockReverseInvokerOutput(Long pTimeInMillis) {
        this.mTimeInMillis = pTimeInMillis;
    }

    private Long mTimeInMillis;

    public Long getTimeInMillis() {
        return mTimeInMillis;
    }
}
