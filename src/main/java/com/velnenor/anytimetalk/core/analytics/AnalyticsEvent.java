/*
 * Sends one connect event built from the connection data, the local network snapshot and, when
 * there is one, the remote snapshot.
 */
package com.velnenor.anytimetalk.core.analytics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface AnalyticsEvent {
    void sendConnectEvent(@NonNull AnalyticsDataConnect analyticsDataConnect,
                          @NonNull AnalyticsDataNetwork localNwData,
                          @Nullable AnalyticsDataNetwork remoteNwData);
}
