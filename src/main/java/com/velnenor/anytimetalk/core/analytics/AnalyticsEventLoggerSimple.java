/*
 * Sends a lighter connect event. It records the send time as the "sent_at" user property and logs
 * a "level_up" event whose "level" is the P2P connect time, capped at 6000. All other connection
 * and network data are ignored.
 */
package com.velnenor.anytimetalk.core.analytics;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velnenor.anytimetalk.core.LogCore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class AnalyticsEventLoggerSimple implements AnalyticsEvent {

    private static final String LOG_TAG = AnalyticsEventLoggerSimple.class.getSimpleName();
    private final boolean DBG = false;
    private final FirebaseAnalytics mFirebaseAnalytics;

    AnalyticsEventLoggerSimple(Context mContext) {
        LogCore.d(LOG_TAG, "AnalyticsEventLoggerSimple created");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    @Override
    public void sendConnectEvent(@NonNull AnalyticsDataConnect analyticsDataConnect,
                                 @NonNull AnalyticsDataNetwork localNwData,
                                 @Nullable AnalyticsDataNetwork remoteNwData) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z", Locale.getDefault());
        String time = sdf.format(new Date(System.currentTimeMillis()));

        mFirebaseAnalytics.setUserProperty("sent_at", time);

        // Times above the cap are clipped: 7500 becomes 6000, while 1200 stays 1200.
        final long LEVEL_MAX = 6000;
        long p2pTimeMs = analyticsDataConnect.getP2pConnectTime();
        if (p2pTimeMs > LEVEL_MAX) {
            p2pTimeMs = LEVEL_MAX;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("level", p2pTimeMs);
        mFirebaseAnalytics.logEvent("level_up", bundle);
    }
}
