/*
 * Reports two FOTA timings to analytics, driven by FOTA state changes. A new-firmware-available
 * state stamps the time, and the first preparing-to-transfer state of a batch stamps the start and
 * reports the wait since availability. A complete or failed state then reports the time since that
 * start. Each stamp is zeroed once reported, so repeated events without a fresh stamp report
 * nothing, and a null analytics controller suppresses all reports.
 */
package com.velnenor.hdl.features.fota;

import com.velnenor.hdl.core.analytics.AnalyticsController;
import com.velnenor.hdl.features.fota.controller.FotaController;
import com.velnenor.hdl.features.fota.state.FotaState;
import com.velnenor.hdl.features.fota.state.FotaStateChangeListener;

import java.util.Calendar;

/**
 * Pushes FOTA related timing to analytics service and handles FOTA state changes
 */
public class FotaAnalytics implements FotaStateChangeListener {
    private static final String GA_TIMING_CATEGORY_FOTA = "fota";
    private static final String GA_TIMING_VAR_START_TIME = "startTime";
    private static final String GA_TIMING_VAR_FOTA_DURATION = "duration";
    private static final String GA_TIMING_LABEL_COMPLETE = "complete";
    private static final String GA_TIMING_LABEL_FAILED = "failed";

    private final AnalyticsController mAnalyticsController;
    private final FotaController mFotaController;

    /**
     * Zero in either stamp means no event is waiting to be reported.
     */
    private long mFotaStartTime;
    private long mFotaAvailableTime;

    /**
     * Constructs an FotaAnalytics object
     *
     * @param analyticsController The analytics controller of the host application, can be null
     * @param fotaController      The FOTA controller of the host application
     */
    public FotaAnalytics(AnalyticsController analyticsController, FotaController fotaController) {
        mAnalyticsController = analyticsController;
        mFotaController = fotaController;

        mFotaStartTime = 0;
        mFotaAvailableTime = 0;
    }

    @Override
    public void onChange(FotaState state) {
        switch (state.getType()) {
            case FOTA_NEW_FIRMWARE_AVAILABLE:
                handleNewFirmwareAvailable();
                break;
            case FOTA_PREPARING_TO_TRANSFER:
                // The pending upload count is completed updates plus one, so it is 1 only before
                // the first image of the current batch completes; later images of a multi-image
                // update do not restart the timer.
                if (mFotaController.getPendingFotaUpload() == 1) {
                    handleFotaStart();
                }
                break;
            case FOTA_COMPLETE:
                handleFotaComplete();
                break;
            case FOTA_FAILED:
                handleFotaFailed();
                break;
            default:
                break;
        }
    }

    private void handleNewFirmwareAvailable() {
        mFotaAvailableTime = Calendar.getInstance().getTimeInMillis();
    }

    private void handleFotaStart() {
        mFotaStartTime = Calendar.getInstance().getTimeInMillis();

        // Skips the wait report when availability was never seen or was already reported.
        if ((mAnalyticsController != null) && (mFotaAvailableTime != 0)) {
            mAnalyticsController.pushTiming(GA_TIMING_CATEGORY_FOTA,
                    mFotaStartTime - mFotaAvailableTime,
                    GA_TIMING_VAR_START_TIME,
                    "");

            mFotaAvailableTime = 0;
        }
    }

    private void handleFotaComplete() {
        if ((mAnalyticsController != null) && (mFotaStartTime != 0)) {
            // Example: start stamped at 1,000 ms and completion at 61,000 ms pushes 60,000 as the
            // duration.
            long fotaDuration = Calendar.getInstance().getTimeInMillis() - mFotaStartTime;

            mAnalyticsController.pushTiming(GA_TIMING_CATEGORY_FOTA,
                    fotaDuration,
                    GA_TIMING_VAR_FOTA_DURATION,
                    GA_TIMING_LABEL_COMPLETE);

            // Cleared so a second complete or failed without a new start pushes nothing.
            mFotaStartTime = 0;
        }
    }

    private void handleFotaFailed() {
        if ((mAnalyticsController != null) && (mFotaStartTime != 0)) {
            long fotaDuration = Calendar.getInstance().getTimeInMillis() - mFotaStartTime;

            mAnalyticsController.pushTiming(GA_TIMING_CATEGORY_FOTA,
                    fotaDuration,
                    GA_TIMING_VAR_FOTA_DURATION,
                    GA_TIMING_LABEL_FAILED);

            mFotaStartTime = 0;
        }
    }
}
