/*
 * Stores a guest ID for each user in each room, in a private SharedPreferences file. Keys have the
 * form "roomId:userId" and values are ints. Each method that reads or writes entries is
 * synchronized, so each check-then-write sequence runs under this manager's lock. Writes use
 * apply(), which updates the in-memory preferences at once and saves to disk later, so the next
 * lookup already sees the new entry.
 */
package com.velnenor.anytimetalk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class GuestIdManager {
    private static final String LOG_TAG = GuestIdManager.class.getSimpleName();

    private static final String FILE_NAME = "com.velnenor.anytimetalk.core_guest_id";

    private final SharedPreferences mSharedPreferences;
    /**
     * Exclusive upper bound for IDs picked by getVacantGuestId: candidates run from
     * Peer.GUEST_ID_START up to one less than this value.
     */
    private int mMaxMembers = 5;

    GuestIdManager(@NonNull Context context) {
        mSharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    synchronized void setMaxMembers(int maxMembers) {
        mMaxMembers = maxMembers;
    }

    /**
     * Returns Peer.GUEST_ID_INVALID when the user has no stored entry for the room.
     */
    synchronized int getGuestId(@NonNull String roomId, @NonNull String userId) {
        String key = getKey(roomId, userId);
        return mSharedPreferences.getInt(key, Peer.GUEST_ID_INVALID);
    }

    /**
     * Keeps an existing ID. Otherwise it takes the lowest vacant ID, and when the room is full it
     * returns GUEST_ID_INVALID without writing anything.
     */
    synchronized int addGuestIdIfAbsent(@NonNull String roomId, @NonNull String userId) {
        int guestId;
        String key = getKey(roomId, userId);
        guestId = mSharedPreferences.getInt(key, Peer.GUEST_ID_INVALID);
        if (guestId == Peer.GUEST_ID_INVALID) {
            guestId = getVacantGuestId(roomId);
            if (guestId == Peer.GUEST_ID_INVALID) {
                return Peer.GUEST_ID_INVALID;
            }
            mSharedPreferences.edit().putInt(key, guestId).apply();
        }
        return guestId;
    }

    /**
     * Assigns the requested guest ID to the user unless the user already has one
     * or the requested ID is in use in the room.
     */
    synchronized int addGuestIdIfAbsent(@NonNull String roomId, @NonNull String userId, int guestId) {
        String key = getKey(roomId, userId);
        int originalGuestId = mSharedPreferences.getInt(key, Peer.GUEST_ID_INVALID);
        // Always prioritize the original guest ID.
        if (originalGuestId != Peer.GUEST_ID_INVALID) {
            LogCore.w(LOG_TAG, "Illegal sequence: guest id (" + originalGuestId + ") has been assigned to " + userId);
            return originalGuestId;
        }
        // Looks at every ID stored for the room, so a requested ID held by another user is refused
        // and no entry is written.
        if (getUsedGuestIds(roomId).contains(guestId)) {
            LogCore.w(LOG_TAG, "Illegal sequence: requested guest id (" + guestId + ") has been used");
            return Peer.GUEST_ID_INVALID;
        }
        mSharedPreferences.edit().putInt(key, guestId).apply();
        return guestId;
    }

    synchronized void removeGuestId(@NonNull String roomId, @NonNull String userId) {
        mSharedPreferences.edit().remove(getKey(roomId, userId)).apply();
    }

    synchronized void removeGuestIdsFromRoom(@NonNull String roomId) {
        String prefix = getKeyPrefix(roomId);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Keys are only read while looping and are removed through the editor, so all matching
        // removals are saved together by the one apply() after the loop.
        for (String key : mSharedPreferences.getAll().keySet()) {
            // The prefix ends with the colon, so clearing room "a" leaves keys such as "ab:u1"
            // alone.
            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    synchronized void removeAllGuestIds() {
        mSharedPreferences.edit().clear().apply();
    }

    // Remove all other guestId of other users but those in the given userIds
    synchronized void refreshGuestIds(@NonNull String roomId, @NonNull List<String> userIds) {
        final String prefix = getKeyPrefix(roomId);
        final int prefixSize = prefix.length();
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        for (String key : mSharedPreferences.getAll().keySet()) {

            // The text after the prefix is the user ID: with prefix "r1:", key "r1:u7" gives "u7",
            // which is kept only if "u7" is in userIds.
            boolean shouldRemove = key.startsWith(prefix)
                    && !userIds.contains(key.substring(prefixSize));
            if (shouldRemove) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /**
     * Builds a key such as "r1:u7" from room "r1" and user "u7".
     */
    private static String getKey(@NonNull String roomId,
                                 @NonNull String userId) {
        return getKeyPrefix(roomId) + userId;
    }

    private static String getKeyPrefix(@NonNull String roomId) {
        return roomId + ":";
    }

    private List<Integer> getUsedGuestIds(@NonNull String roomId) {
        List<Integer> usedGuestIds = new ArrayList<>();
        String keyPrefix = getKeyPrefix(roomId);
        for (Map.Entry<String, ?> entry : mSharedPreferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(keyPrefix)) {
                // Every write in this class uses putInt, so each value under the room prefix can
                // be cast to Integer.
                usedGuestIds.add((Integer) entry.getValue());
            }
        }

        return usedGuestIds;
    }

    /**
     * Returns the first free ID counting up from Peer.GUEST_ID_START. For example, if
     * GUEST_ID_START and GUEST_ID_START + 1 are taken, it returns GUEST_ID_START + 2, provided
     * that is below mMaxMembers.
     */
    private int getVacantGuestId(@NonNull String roomId) {
        List<Integer> usedGuestIds = getUsedGuestIds(roomId);
        for (int i = Peer.GUEST_ID_START; i < mMaxMembers; i++) {
            if (!usedGuestIds.contains(i)) {
                return i;
            }
        }
        return Peer.GUEST_ID_INVALID;
    }
}
