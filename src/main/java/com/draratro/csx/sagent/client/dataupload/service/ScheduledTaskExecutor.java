package com.draratro.csx.sagent.client.dataupload.service;

import java.io.Closeable;

/**
 * One executor per service. It decides whether a run may start, runs it, and sets the alarm
 * period.
 */
public interface ScheduledTaskExecutor extends Closeable {

    /**
     * checks execution condition
     * @param condition
     * @return result
     */
    public boolean checkExecCondition(DeviceCondition condition);

    /**
     * execute task
     * @param listener
     */
    public void excecTask(TaskListener listener);

    /**
     * get next task interval
     * @return interval in milliseconds
     */
    public long getNextTaskIntervalMillis();
}
