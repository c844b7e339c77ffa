package com.draratro.csx.sagent.recipe.clock.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Reverse invoker command of the clock recipe: check whether the alarm can be set.
 */
public enum ClockReverseInvokerCommand implements Transportable {

    ALARM_SET_CHECK;
}
