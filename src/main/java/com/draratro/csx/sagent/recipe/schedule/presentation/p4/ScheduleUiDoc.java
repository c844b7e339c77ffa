/*
 * Exposes the schedule items to display together with a separately supplied count, using the a4
 * api item type.
 */
package com.draratro.csx.sagent.recipe.schedule.presentation.p4;

import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;
import com.draratro.csx.sagent.recipe.schedule.api.a4.ScheduleItem;

import java.util.List;

/**
 * UiDoc of the schedule recipe (p4).
 */
public interface ScheduleUiDoc extends UiDoc {

    List<ScheduleItem> getScheduleItems();

    int getScheduleItemsNum();
}
