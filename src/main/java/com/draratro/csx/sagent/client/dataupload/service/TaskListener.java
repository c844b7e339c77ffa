/*
 * Callback an executor invokes when its task is done, so the service can reschedule.
 */
package com.draratro.csx.sagent.client.dataupload.service;

public interface TaskListener {

    /**
     * task finished callback.
     */
    public void onFinished();
}
