/*
 * Holds the p4 schedule presentation's data string and UI document in two mutable fields, which
 * the overridden getters return. Both stay null until their setters are called.
 */
package com.draratro.csx.sagent.recipe.schedule.presentation.p4;

/**
 * p4 SchedulePresentation implementation
 */
public final class SchedulePresentationImplement extends SchedulePresentation {

    private String mData;

    private ScheduleUiDocImplement mScheduleUiDoc;

    @Override
    public String getData() {
        return mData;
    }

    public void setData(final String data) {
        this.mData = data;
    }

    @Override
    public ScheduleUiDocImplement getScheduleUiDoc() {
        return mScheduleUiDoc;
    }

    public void setScheduleUiDoc(final ScheduleUiDocImplement uiDoc) {
        this.mScheduleUiDoc = uiDoc;
    }
}
