package com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Reverse invoker command of the battery-check recipe.
 */
public enum BatteryCheckReverseInvokerCommand implements Transportable {

    BATTERY_CHECK;
}
