package com.velnenor.hdl.features.fota.controller;

import com.velnenor.hdl.features.fota.OnFotaBatteryCheckListener;
import com.velnenor.hdl.features.fota.OnFotaNeededListener;
import com.velnenor.hdl.features.fota.storage.FotaImage;

import java.util.List;

/**
 * Does the firmware transfer work for the {@link FotaController}.
 */
public interface FotaProvider {

    /**
     * Starts sending the image to the accessory.
     */
    void startFota(FotaImage image);

    /**
     * Checks whether the batteries allow an update and answers the listener.
     */
    void requestBatteryCheck(OnFotaBatteryCheckListener listener);

    /**
     * Answers the listener with those of the images the accessory needs.
     */
    void requestFotaUpdateNeededCheck(List<FotaImage> images, OnFotaNeededListener listener);

    /**
     * Asks the host to refresh its notification.
     */
    void requestNotificationUpdate();

    /**
     * @return minimum accessory battery level (percent) for an update.
     */
    int getMinRequiredDeviceBatteryLevel();

    /**
     * @return minimum phone battery level (percent) for an update.
     */
    int getMinRequiredPhoneBatteryLevel();
}
