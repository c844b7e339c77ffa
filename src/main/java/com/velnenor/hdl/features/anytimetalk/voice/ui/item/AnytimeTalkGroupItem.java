/*
 * Keeps one shared, process-wide list of member items, keyed in practice by user id, with every
 * method synchronized on the class. Items are looked up, added and removed by matching getUserId
 * with equals. sortList orders the list by guest id. getList hands out the shared list itself, so
 * callers see later additions and removals.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.item;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.hdl.core.utils.HostAppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AnytimeTalkGroupItem {
    private final static Class<AnytimeTalkGroupItem> LOG_TAG = AnytimeTalkGroupItem.class;

    /**
     * Static, so there is a single list for the whole process. It holds the same item objects that
     * callers keep references to.
     */
    private static final List<AnytimeTalkUserItem> sUserList = new ArrayList<>();

    /**
     * Does not check for duplicates; AnytimeTalkUserItemProvider avoids them by calling
     * getUserInfo first.
     */
    public static synchronized void addUser(AnytimeTalkUserItem userInfo) {
        sUserList.add(userInfo);
    }

    public static synchronized boolean alreadyExist(String userId) {
        if (sUserList.isEmpty()) {
            return false;
        }
        for (AnytimeTalkUserItem userItem : sUserList) {
            if (userItem.getUserId().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live shared list, not a copy.
     */
    @NonNull
    public static synchronized List<AnytimeTalkUserItem> getList() {
        HostAppLog.d(LOG_TAG, "getList() sUserList.size() : " + sUserList.size());
        return sUserList;
    }

    public static synchronized void clearList() {
        sUserList.clear();
    }

    /**
     * An index outside 0..size-1 throws IndexOutOfBoundsException from the underlying list.
     */
    public static synchronized AnytimeTalkUserItem get(int index) {
        return sUserList.get(index);
    }

    @Nullable
    public static synchronized AnytimeTalkUserItem getUserInfo(String userId) {
        HostAppLog.d(LOG_TAG, "getUserInfo() userId : " + userId);

        if (sUserList.isEmpty()) {
            return null;
        }

        for (AnytimeTalkUserItem userItem : sUserList) {
            if (userItem.getUserId().equals(userId)) {
                return userItem;
            }
        }
        return null;
    }

    /**
     * Removes only the first matching item. It returns right after the removal, so the loop never
     * continues over the changed list.
     */
    public static synchronized void removeUser(String userId) {
        if (sUserList.isEmpty()) {
            return;
        }

        for (AnytimeTalkUserItem userItem : sUserList) {
            if (userItem.getUserId().equals(userId)) {
                sUserList.remove(userItem);
                return;
            }
        }
    }

    /**
     * Sorts in ascending guest id order. For example, guest ids 5 and 3 compare as 5 - 3 = 2, so
     * the item with 3 moves first.
     */
    public static synchronized void sortList() {
        if(sUserList.isEmpty()){
            return;
        }

        Collections.sort(sUserList, new Comparator<AnytimeTalkUserItem>() {
            @Override
            public int compare(AnytimeTalkUserItem first, AnytimeTalkUserItem second) {
                return first.getGuestId() - second.getGuestId();
            }
        });

    }
}
