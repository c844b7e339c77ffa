/*
 * Holds one shared Firebase Realtime Database instance, which is fetched and set to log nothing
 * when the class first loads.
 */
package com.velnenor.anytimetalk.core;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Logger;

class FirebaseUtil {
    private static FirebaseDatabase mInstance = FirebaseDatabase.getInstance();

    static {
        mInstance.setLogLevel(Logger.Level.NONE);
    }

    static FirebaseDatabase getDatabaseInstance() {
        return mInstance;
    }
}
