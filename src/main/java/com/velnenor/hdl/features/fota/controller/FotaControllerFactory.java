package com.velnenor.hdl.features.fota.controller;

import android.content.Context;

import com.velnenor.hdl.core.analytics.AnalyticsController;
import com.velnenor.hdl.features.fota.FotaAnalytics;
import com.velnenor.hdl.features.fota.storage.FotaImageStorage;

/**
 * Creates the {@link FotaController} and hooks its analytics to the state changes.
 */
public final class FotaControllerFactory {

    private FotaControllerFactory() {
    }

    /**
     * @param analyticsController analytics of the host app, may be null.
     */
    public static FotaController createInstance(Context context, FotaImageStorage imageStorage,
                                                AnalyticsController analyticsController) {
        FotaController controller = new FotaController(context, imageStorage);
        controller.registerFotaStateChangeListener(
                new FotaAnalytics(analyticsController, controller));
        return controller;
    }
}
