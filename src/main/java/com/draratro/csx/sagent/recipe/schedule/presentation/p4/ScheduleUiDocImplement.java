/*
 * Adapts an a4 ScheduleApiBox to the ScheduleUiDoc interface by delegating to the superclass. The
 * box stores all-day and normal items separately, and this class presents them as one combined
 * item list with a matching combined count.
 */
package com.draratro.csx.sagent.recipe.schedule.presentation.p4;

import com.draratro.csx.sagent.recipe.schedule.api.a4.PresentationScheduleType;
import com.draratro.csx.sagent.recipe.schedule.api.a4.ScheduleApiBox;
import com.draratro.csx.sagent.recipe.schedule.api.a4.ScheduleItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScheduleUiDocImplement extends ScheduleApiBox implements ScheduleUiDoc, Serializable {

    /**
     * Constructor of implement for presentation.
     *
     * @param editable
     *            whether object is editable
     * @param type
     *            representation schedule type
     */
    public ScheduleUiDocImplement(final boolean editable, final PresentationScheduleType type) {
        super(editable, type);
    }

    /**
     * Constructor of implement for presentation.
     *
     * @param node
     *            ScheduleApiBox
     */
    public ScheduleUiDocImplement(final ScheduleApiBox node) {
        super(node);
    }

    @Override
    public boolean isEditable() {
        return super.isEditable();
    }

    @Override
    public List<ScheduleItem> getScheduleItems() {
        // Creates a fresh list each time, putting all-day items before normal items. For example,
        // 1 all-day and 4 normal items return 5 entries, with the all-day item at index 0. Changes
        // to the returned list do not alter the box's lists.
        final List<ScheduleItem> list = new ArrayList<ScheduleItem>();
        list.addAll(super.getScheduleAllDayItems());
        list.addAll(super.getScheduleNormalItems());
        return list;
    }

    @Override
    public int getScheduleItemsNum() {
        // Sums the two inherited counts, for example 1 + 4 = 5, without allocating the merged
        // list.
        return super.getScheduleAllDayItemsNum() + super.getScheduleNormalItemsNum();
    }

    @Override
    public PresentationScheduleType getPresentationScheduleType() {
        return super.getPresentationScheduleType();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public ScheduleUiDocImplement clone() {
        return getClass().cast(super.clone());
    }

}
