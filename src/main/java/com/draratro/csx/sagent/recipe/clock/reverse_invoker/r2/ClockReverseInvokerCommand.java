package com.draratro.csx.sagent.recipe.clock.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * <pre>
 * Process analysis command type for Reverse Invoker Request.
 * </pre>
 * <p>
 * Content of the command.
 * GET_HISTORY_CLOCK_READ_TIME : Acquires the history clock read time.
 */
public enum ClockReverseInvokerCommand implements Transportable {

    /** Acquires the history clock read time. */
    GET_HISTORY_CLOCK_READ_TIME;

}
