package com.draratro.csx.sagent.recipe.schedule.reverse_invoker.r4;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Reverse invoker command of the schedule recipe.
 */
public enum ScheduleReverseInvokerCommand implements Transportable {

    NEW,
    READ,
    READ_CURRENT,
    READ_NEXT,
    READ_TODAY,
    READ_DAY,
    READ_ALERT,
    ALERT;
}
