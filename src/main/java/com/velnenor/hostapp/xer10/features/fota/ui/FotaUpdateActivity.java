/*
 * Screen with no layout of its own that asks the FOTA controller for a battery check and then
 * closes itself at once. Its anonymous listener runs the next pending update when the status is
 * OK. It asks the controller to show its low-battery dialog when the device or the phone is too
 * low, and it only logs when the status is unknown.
 */
package com.velnenor.hostapp.xer10.features.fota.ui;

import android.app.Activity;
import android.os.Bundle;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.fota.FotaBatteryStatus;
import com.velnenor.hdl.features.fota.OnFotaBatteryCheckListener;
import com.velnenor.hdl.features.fota.controller.FotaController;

/**
 * Class that handles the start of a update operation.
 */
public class FotaUpdateActivity extends Activity {

    private static final Class<FotaUpdateActivity> LOG_TAG = FotaUpdateActivity.class;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Uses the same feature key as the state classes, so it works with the same controller.
        final FotaController fotaController = (FotaController) Feature.get(
                "hdl_feature_fota", getApplicationContext());


        fotaController.requestBatteryCheck(new OnFotaBatteryCheckListener() {

            @Override
            public void onChange(FotaBatteryStatus status) {
                // Enum constants are singletons, so == compares them. A null status matches no
                // branch and does nothing.
                if (status == FotaBatteryStatus.OK) {
                    fotaController.executeNextPendingFotaUpdate();

                } else if (status == FotaBatteryStatus.DEVICE_TOO_LOW) {
                    HostAppLog.d(LOG_TAG, "Device battery level is low ");
                    // Handle device battery too low, show low battery dialog
                    fotaController.showLogAccessoryBatteryDialog(FotaUpdateActivity.this);

                } else if (status == FotaBatteryStatus.PHONE_TOO_LOW) {
                    HostAppLog.d(LOG_TAG, "Phone battery level is low ");
                    // Handle phone battery too low, show low battery dialog
                    fotaController.showLogAccessoryBatteryDialog(FotaUpdateActivity.this);

                } else if (status == FotaBatteryStatus.UNKNOWN) {
                    HostAppLog.d(LOG_TAG, "Battery status is unknown");
                }
            }
        });

        // The activity closes right after the request, without waiting for onChange. The listener
        // still holds a reference to this activity.
        finish();
    }
}
