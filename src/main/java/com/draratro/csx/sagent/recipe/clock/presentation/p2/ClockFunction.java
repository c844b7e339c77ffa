/*
 * Lists what a clock answer did: telling the time in 12-hour AM/PM or 24-hour form, the date,
 * setting timers and alarms, and summary variants.
 */
package com.draratro.csx.sagent.recipe.clock.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

/**
 * What the clock recipe did.
 */
public enum ClockFunction implements RecipeFunction {

    CLOCK_TIME_12H_AM,
    CLOCK_TIME_12H_PM,
    CLOCK_TIME_24H,
    CLOCK_DATE,
    CLOCK_SET_TIMER,
    CLOCK_SET_ALARM,
    CLOCK_SET_ALARM_12H_AM,
    CLOCK_SET_ALARM_12H_PM,
    CLOCK_SET_ALARM_24H,
    SUMMARY_INFO_DATE,
    SUMMARY_INFO_TIME,
    SUMMARY_INFO_DATE_TIME;
}
