package com.draratro.csx.sagent.recipe.schedule.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * What a schedule presentation shows.
 */
public enum PresentationScheduleType implements Transportable {

    NEW_SCHEDULE,
    READ_SCHEDULE;
}
