package com.draratro.csx.sagent.recipe.schedule.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleApiBox;

/**
 * Output of the schedule reverse invoker: the schedule items read or created.
 */
public class ScheduleReverseInvokerOutput implements Transportable {

    private ScheduleApiBox mScheduleApiBox;

    public ScheduleApiBox getScheduleApiBox() {
        return mScheduleApiBox;
    }

    public void setScheduleApiBox(ScheduleApiBox scheduleApiBox) {
        mScheduleApiBox = scheduleApiBox;
    }
}
