/*
 * No-op database: store and clean do nothing, and takeOutData never calls its callback, so a
 * caller waiting on it gets no result at all.
 */
package com.velnenor.anytimetalk.core.analytics;

import com.google.firebase.database.DatabaseReference;

class AnalyticsFirebaseDatabaseStub implements AnalyticsFirebaseDatabase {

    AnalyticsFirebaseDatabaseStub(DatabaseReference basicReference) {
    }

    @Override
    public void storeData(AnalyticsFirebaseData data, String roomId, String peerId) {
    }

    @Override
    public void takeOutData(GetDataCallback callback, String roomId, String peerId) {
    }

    @Override
    public void cleanData(String roomId, String peerId) {
    }

}
