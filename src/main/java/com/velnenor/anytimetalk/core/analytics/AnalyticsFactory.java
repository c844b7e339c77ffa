/*
 * Chooses between the real and the stub implementation of each analytics component using one
 * switch, isAnyAnalyticsEnable, so callers get a matching set: either all real or all stubs.
 */
package com.velnenor.anytimetalk.core.analytics;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.firebase.database.DatabaseReference;

public class AnalyticsFactory {

    private static final String BUILD_TYPE_DEBUG = "debug";
    private static final String FLAVOR_STAGING = "staging";

    @NonNull
    public AnalyticsEvent createAnalyticsEventLogger(@NonNull Context context) {
        // The switch is evaluated on each call; its result is not cached.
        if (isAnyAnalyticsEnable()) {
            return new AnalyticsEventLogger(context);
        } else {
            return new AnalyticsEventLoggerStub(context);
        }
    }

    @NonNull
    public AnalyticsDataConnect createAnalyticsDataConnect() {
        if (isAnyAnalyticsEnable()) {
            return new AnalyticsDataConnectImpl();
        } else {
            return new AnalyticsDataConnectStub();
        }
    }

    @NonNull
    public AnalyticsDataNetwork createAnalyticsDataNetwork(@NonNull Context context) {
        if (isAnyAnalyticsEnable()) {
            return new AnalyticsDataNetworkImpl(context);
        } else {
            return new AnalyticsDataNetworkStub(context);
        }
    }

    @NonNull
    public AnalyticsFirebaseDatabase createAnalyticsFirebaseDatabase(DatabaseReference basicReference) {
        if (isAnyAnalyticsEnable()) {
            return new AnalyticsFirebaseDatabaseImpl(basicReference);
        } else {
            return new AnalyticsFirebaseDatabaseStub(basicReference);
        }
    }

    // "release" is the build type of this build
    public static boolean isAnyAnalyticsEnable() {
        // Both comparisons are between fixed literals. As written, "release" differs from "debug"
        // and "standard" differs from "staging", so this returns false and every create method
        // returns its stub.
        return isDetailedAnalyticsEnable() || "release".equals(BUILD_TYPE_DEBUG);
    }

    // "standard" is the flavor of this build
    private static boolean isDetailedAnalyticsEnable() {
        return "standard".equals(FLAVOR_STAGING);
    }

}
