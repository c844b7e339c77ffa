package com.draratro.csx.sagent.recipe.schedule.presentation.p1;

import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;

/**
 * UiDoc of the schedule recipe (p1).
 */
public interface ScheduleUiDoc extends UiDoc {
}
