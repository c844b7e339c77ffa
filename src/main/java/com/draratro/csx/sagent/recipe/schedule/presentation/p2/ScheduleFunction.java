/*
 * Names the two actions the schedule recipe reports: reading schedules or creating a new one.
 */
package com.draratro.csx.sagent.recipe.schedule.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

/**
 * What the schedule recipe did.
 */
public enum ScheduleFunction implements RecipeFunction {

    READ_SCHEDULE,
    NEW_SCHEDULE;
}
