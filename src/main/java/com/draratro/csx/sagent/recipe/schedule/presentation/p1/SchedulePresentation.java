package com.draratro.csx.sagent.recipe.schedule.presentation.p1;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

/**
 * Presentation of the schedule recipe (p1); the final Implement class holds the values.
 */
public abstract class SchedulePresentation extends BasePresentation {

    public abstract ScheduleUiDocImplement getScheduleUiDoc();

    public abstract String getData();
}
