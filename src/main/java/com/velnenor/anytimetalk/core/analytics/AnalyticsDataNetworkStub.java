/*
 * No-op AnalyticsDataNetwork: the constructor ignores its context, every method does nothing, and
 * calcHashCode returns 0, so it reports no network data.
 */
package com.velnenor.anytimetalk.core.analytics;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

class AnalyticsDataNetworkStub implements AnalyticsDataNetwork {

    AnalyticsDataNetworkStub(@NonNull Context context) {
    }

    @Override
    public void setAccessId(String accessId) {
    }

    @Override
    public void collectNetworkInformation() {
    }

    @Override
    public void putTo(@NonNull AnalyticsFirebaseData data) {
    }

    @Override
    public void restoreFrom(@NonNull AnalyticsFirebaseData data) {
    }

    @Override
    public void putTo(@NonNull Bundle bundle, @NonNull String prefix) {
    }

    @Override
    public int calcHashCode(Object o) {
        // Returns the same 0 that the real implementation gives when no usable network type is
        // known.
        return 0;
    }
}
