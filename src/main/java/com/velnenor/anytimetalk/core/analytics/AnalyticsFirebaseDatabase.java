package com.velnenor.anytimetalk.core.analytics;

import android.support.annotation.Nullable;

/**
 * Implementations come from AnalyticsFactory. The stub does nothing, so with it GetDataCallback is
 * never called.
 */
public interface AnalyticsFirebaseDatabase {

    /**
     * Asynchronously store the given data to Firebase Realtime Database.
     * Whether the data is successfully written to database or not is only informed by logging.
     * @param data The object to be saved.
     * @param roomId The first key for the target path.
     * @param peerId The second key for the target path.
     */
    void storeData(AnalyticsFirebaseData data, String roomId, String peerId);

    /**
     * Asynchronously get the previously stored data from Firebase Realtime Database.
     * The retrieved object will be notified via the {@link GetDataCallback}.
     * Note that the callback may be called unless this specific path is cleaned beforehand.
     * @param callback The callback to receive the result.
     * @param roomId The first key for the target path.
     * @param peerId The second key for the target path.
     */
    void takeOutData(GetDataCallback callback, String roomId, String peerId);

    /**
     * Clean the previously stored data.
     * @param roomId The first key for the target path.
     * @param peerId The second key for the target path.
     */
    void cleanData(String roomId, String peerId);

    /**
     * A callback interface for notifying the result of {@link #takeOutData(GetDataCallback, String, String)}.
     */
    interface GetDataCallback {
        /**
         * Called with null when no data could be obtained.
         */
        void onGetDataResult(@Nullable AnalyticsFirebaseData data);
    }

}
