/*
 * Keeps one access id string per peer id in a private SharedPreferences file, so the ids survive
 * restarts. Each peer id is its own key, so writing again for the same peer replaces the old
 * value. All methods synchronize on the instance, and every write uses apply(), which updates the
 * in-memory values at once and saves to disk in the background.
 */
package com.velnenor.anytimetalk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Manager for my access id.
 */

class MyAccessIdManager {
    private static final String LOG_TAG = "MyAccessIdManager";

    private static final String FILE_NAME =
            "com.velnenor.anytimetalk.core_my_access_id";

    private final SharedPreferences mSharedPreferences;


    MyAccessIdManager(@NonNull final Context context) {
        mSharedPreferences =
                context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    @Nullable
    synchronized String getMyAccessId(
            @NonNull final String peerId
    ) {
        // Returns null when no access id has been stored for this peer, or after it has been
        // removed.
        return mSharedPreferences.getString(getKey(peerId), null);
    }

    synchronized void putMyAccessId(
            @NonNull final String peerId,
            @NonNull final String accessId
    ) {
        mSharedPreferences.edit()
                .putString(getKey(peerId), accessId)
                .apply();
    }

    synchronized void removeMyAccessId(@NonNull final String peerId) {
        mSharedPreferences.edit()
                .remove(getKey(peerId))
                .apply();
    }

    synchronized void removeAllMyAccessIds() {
        // Clears every entry in this file, which holds nothing but access ids.
        mSharedPreferences.edit().clear().apply();
    }

    private static String getKey(
            @NonNull String peerId
    ) {
        // Uses the peer id unchanged as the key.
        return peerId;
    }
}
