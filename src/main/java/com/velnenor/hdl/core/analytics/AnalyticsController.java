package com.velnenor.hdl.core.analytics;

import android.app.Activity;

/**
 * Sink for screen views and timings.
 */
public interface AnalyticsController {

    /**
     * Reports that the activity's screen is shown.
     */
    void pushAppView(Activity activity);

    /**
     * Reports a measured time.
     *
     * @param category timing category.
     * @param value    time in milliseconds.
     * @param variable what was measured.
     * @param label    extra label, may be empty.
     */
    void pushTiming(String category, long value, String variable, String label);
}
