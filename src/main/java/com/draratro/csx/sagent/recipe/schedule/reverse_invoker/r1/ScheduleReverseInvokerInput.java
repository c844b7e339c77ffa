/*
 * Carries the parameters for one call into the schedule application as a mutable Transportable
 * value. The command type is set at construction and can be replaced later, and every other field
 * is filled through setters. Nothing is validated, so getters return exactly what was last set,
 * and unset fields keep Java defaults: 0 for the millisecond and limit values, and null for the
 * box and the JSON string.
 */
package com.draratro.csx.sagent.recipe.schedule.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.schedule.api.a1.ScheduleApiBox;

/**
 * Util class that specifies input conditions at the time of calling schedule application.
 *
 */
public class ScheduleReverseInvokerInput implements Transportable {

    private ScheduleApiBox mScheduleApiBox;

    /**
     * The start and end of the read window are stored independently with no ordering check, so an
     * end before the start is accepted as given.
     */
    private long mReadStartMillis;

    private long mReadEndMillis;

    private long mAlertMillis;

    private int mReadLimit;

    private ScheduleReverseInvokerCommand mCommandType;

    /**
     * Kept as a raw string; this class neither parses nor checks the JSON.
     */
    private String mAlertNodeContainerJson;

    public ScheduleReverseInvokerInput(ScheduleReverseInvokerCommand commandType) {
        this.mCommandType = commandType;
    }

    public ScheduleReverseInvokerCommand getCommandType() {
        return mCommandType;
    }

    public void setCommandType(ScheduleReverseInvokerCommand commandType) {
        this.mCommandType = commandType;
    }

    public ScheduleApiBox getScheduleApiBox() {
        return mScheduleApiBox;
    }

    public void setScheduleApiBox(ScheduleApiBox scheduleApiBox) {
        this.mScheduleApiBox = scheduleApiBox;
    }

    public long getReadStartMillis() {
        return mReadStartMillis;
    }

    public void setReadStartMillis(long readStartMillis) {
        this.mReadStartMillis = readStartMillis;
    }

    public long getReadEndMillis() {
        return mReadEndMillis;
    }

    public void setReadEndMillis(long readEndMillis) {
        this.mReadEndMillis = readEndMillis;
    }

    public long getAlertMillis() {
        return mAlertMillis;
    }

    public void setAlertMillis(long alertMillis) {
        this.mAlertMillis = alertMillis;
    }

    public int getReadLimit() {
        return mReadLimit;
    }

    /**
     * This is the only setter for mReadLimit despite its name. getReadLimit returns 0 until it is
     * called.
     */
    public void setmReadLimit(int readLimit) {
        this.mReadLimit = readLimit;
    }

    public String getAlertNodeContainerJson() {
        return mAlertNodeContainerJson;
    }

    public void setAlertNodeContainerJson(final String alertNodeContainerJson) {
        mAlertNodeContainerJson = alertNodeContainerJson;
    }

}
