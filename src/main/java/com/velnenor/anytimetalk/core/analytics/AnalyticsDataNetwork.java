package com.velnenor.anytimetalk.core.analytics;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * The interface that defines network data to indicate analytics.
 */
public interface AnalyticsDataNetwork {

    /**
     * Sets the current accessId.
     * @param accessId the current accessId
     */
    void setAccessId(String accessId);

    /** Collects network information. */
    void collectNetworkInformation();

    /**
     * Restores stored network information from firebase data.
     * @param firebaseData the stored network information
     */
    void restoreFrom(@NonNull AnalyticsFirebaseData firebaseData);

    /**
     * Outputs network information to firebase data.
     * @param firebaseData the output firebase data
     */
    void putTo(@NonNull AnalyticsFirebaseData firebaseData);

    /**
     * Outputs network information to bundle data.
     * @param bundle the output bundle data
     * @param key the key of bundle data
     */
    void putTo(@NonNull Bundle bundle, @NonNull String key);

    /**
     * Calculates hash code of the given network information.
     * @param object the information of the network
     * @return hash code
     */
    int calcHashCode(Object object);
}
