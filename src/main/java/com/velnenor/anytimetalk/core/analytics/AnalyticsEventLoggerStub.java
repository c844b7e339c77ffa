/*
 * Do-nothing AnalyticsEvent: it only logs that it was created and drops every connect event, so no
 * Firebase instance is ever obtained.
 */
package com.velnenor.anytimetalk.core.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.core.LogCore;

class AnalyticsEventLoggerStub implements AnalyticsEvent {

    private static final String LOG_TAG = AnalyticsEventLoggerStub.class.getSimpleName();

    /**
     * The context is not used.
     */
    AnalyticsEventLoggerStub(Context context) {
        LogCore.d(LOG_TAG, "AnalyticsEventLoggerStub created");
    }

    @Override
    public void sendConnectEvent(@NonNull AnalyticsDataConnect analyticsDataConnect,
                                 @NonNull AnalyticsDataNetwork localNwData,
                                 @Nullable AnalyticsDataNetwork remoteNwData) {
        // do nothing.
    }
}
