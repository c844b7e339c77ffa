/*
 * Snapshot of battery status and network connectivity in final fields, built by the service before
 * each run and handed to the executor to decide whether the task runs.
 */
package com.draratro.csx.sagent.client.dataupload.service;

import com.draratro.csx.sagent.util.battery.BatteryStatus;

public class DeviceCondition {

    private final BatteryStatus mBatteryStatus;
    private final boolean mNetworkConnected;

    public DeviceCondition(BatteryStatus batteryStatus, boolean networkConnected) {
        mBatteryStatus = batteryStatus;
        mNetworkConnected = networkConnected;
    }

    public BatteryStatus getBatteryStatus() {
        return mBatteryStatus;
    }

    public boolean isNetworkConnected() {
        return mNetworkConnected;
    }
}
