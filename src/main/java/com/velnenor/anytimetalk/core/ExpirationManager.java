/*
 * Keeps one expiry time per message as a long in a private SharedPreferences file named by the
 * caller. The key is roomId + ":" + messageId, so room r1 and message m7 give "r1:m7". Every
 * method is synchronized on the instance. Writes use apply(), which updates the in-memory values
 * at once and saves to disk in the background.
 */
package com.velnenor.anytimetalk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

class ExpirationManager {

    /**
     * The whole file is treated as expiry entries, so removeAllExpiryDates clears every key in it.
     */
    protected final SharedPreferences mSharedPreferences;

    ExpirationManager(@NonNull final Context context, @NonNull final String preferencesName) {
        mSharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    synchronized long getExpiryDate(@NonNull final String roomId, @NonNull final String messageId) {
        // Returns 0 when nothing is stored for the pair, so a stored 0 and a missing entry look
        // the same to callers.
        return mSharedPreferences.getLong(getKey(roomId, messageId), 0);
    }

    synchronized void setExpiryDate(@NonNull final String roomId, @NonNull final String messageId, final long expiryDate) {
        mSharedPreferences.edit().putLong(getKey(roomId, messageId), expiryDate).apply();
    }

    synchronized void removeExpiryDates(@NonNull final String roomId, @NonNull final String messageId) {
        mSharedPreferences.edit().remove(getKey(roomId, messageId)).apply();
    }

    synchronized void removeExpiryDatesFromRoom(@NonNull final String roomId) {
        // Matches every key beginning with "roomId:", so for room r1 both r1:m1 and r1:m2 go. All
        // removals share one editor and are applied together.
        final String prefix = getKeyPrefix(roomId);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        for (String key : mSharedPreferences.getAll().keySet()) {
            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    synchronized void removeAllExpiryDates() {
        mSharedPreferences.edit().clear().apply();
    }

    private static String getKey(@NonNull final String roomId, @NonNull final String messageId) {
        return getKeyPrefix(roomId) + messageId;
    }

    private static String getKeyPrefix(@NonNull final String roomId) {
        return roomId + ":";
    }
}
