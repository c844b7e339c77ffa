/*
 * Stores one long expiry value per key in the SharedPreferences that ExpirationManager provides
 * under this file name.
 */
package com.velnenor.anytimetalk.core;

import android.content.Context;
import android.support.annotation.NonNull;

class NwTokenExpireManager extends ExpirationManager {
    private final static String FILE_NAME = "com.velnenor.anytimetalk.core_nw_token_expires";

    NwTokenExpireManager(@NonNull Context context) {
        super(context, FILE_NAME);
    }

    synchronized long getExpiryDate(@NonNull String userId) {
        // Returns 0 when no value is stored for the key.
        return mSharedPreferences.getLong(userId, 0);
    }

    synchronized void setExpiryDate(@NonNull String userId, long expiryDate) {
        // apply makes the new value readable at once and writes it to disk in the background.
        mSharedPreferences.edit()
                .putLong(userId, expiryDate)
                .apply();
    }

    synchronized void removeExpiryDates(@NonNull String userId) {
        mSharedPreferences.edit()
                .remove(userId)
                .apply();
    }

    /**
     * Removes the entry whose key equals the room id; room ids and user ids share one key space.
     */
    @Override
    synchronized void removeExpiryDatesFromRoom(@NonNull String roomId) {
        removeExpiryDates(roomId);
    }
}
