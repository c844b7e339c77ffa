/*
 * Holds the p2 schedule presentation's data string and UI document in two mutable fields, which
 * the overridden getters return. Both stay null until their setters are called.
 */
package com.draratro.csx.sagent.recipe.schedule.presentation.p2;

/**
 * p2 SchedulePresentation implementation
 */
public final class SchedulePresentationImplement extends SchedulePresentation {

    private String mData;

    private ScheduleUiDocImplement mScheduleUiDoc;

    @Override
    public String getData() {
        return mData;
    }

    public void setData(String data) {
        this.mData = data;
    }

    @Override
    public ScheduleUiDocImplement getScheduleUiDoc() {
        return mScheduleUiDoc;
    }

    public void setScheduleUiDoc(ScheduleUiDocImplement uiDoc) {
        this.mScheduleUiDoc = uiDoc;
    }
}
