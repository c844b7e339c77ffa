/*
 * Adapts an a1 ScheduleApiBox to the ScheduleUiDoc interface. Both constructors pass straight to
 * the superclass, and each override delegates to the inherited method, so the object behaves just
 * like the box it extends while also being usable as a ScheduleUiDoc.
 */
package com.draratro.csx.sagent.recipe.schedule.presentation.p1;

import com.draratro.csx.sagent.recipe.schedule.api.a1.PresentationScheduleType;
import com.draratro.csx.sagent.recipe.schedule.api.a1.ScheduleApiBox;
import com.draratro.csx.sagent.recipe.schedule.api.a1.ScheduleItem;

import java.io.Serializable;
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
    public ScheduleUiDocImplement(boolean editable, PresentationScheduleType type) {
        super(editable, type);
    }

    /**
     * Constructor of implement for presentation.
     *
     * @param node
     *            ScheduleApiBox
     */
    public ScheduleUiDocImplement(ScheduleApiBox node) {
        super(node);
    }

    @Override
    public boolean isEditable() {
        return super.isEditable();
    }

    @Override
    public List<ScheduleItem> getScheduleItems() {
        return super.getScheduleItems();
    }

    @Override
    public PresentationScheduleType getPresentationScheduleType() {
        return super.getPresentationScheduleType();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Narrows super.clone() to this type with Class.cast. That call throws ClassCastException if
     * the inherited clone returns an object not assignable to the runtime class, so a subclass
     * gets its own type back.
     */
    @Override
    public ScheduleUiDocImplement clone() {
        return getClass().cast(super.clone());
    }

}
