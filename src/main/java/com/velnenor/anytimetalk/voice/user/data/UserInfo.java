/*
 * Immutable record of one user: id, display name, online state, owner flag and guest id, all fixed
 * at construction. Two instances are equal only when all five fields match, and hashCode mixes the
 * same five fields, so equal objects hash alike.
 */
package com.velnenor.anytimetalk.voice.user.data;

import android.support.annotation.NonNull;

import com.velnenor.anytimetalk.voice.app.OnlineState;

/**
 * The class that holds a user information.
 */
public class UserInfo {

    private final String mId;
    private final String mDisplayName;
    private final OnlineState mOnlineState;
    private final boolean mIsOwner;
    private final int mGuestId;

    /**
     * The three object arguments must be non-null, because equals and hashCode call methods on
     * them and would throw NullPointerException otherwise.
     */
    public UserInfo(@NonNull String id,
                    @NonNull String displayName,
                    @NonNull OnlineState onlineState,
                    boolean isOwner,
                    int guestId) {
        mId = id;
        mDisplayName = displayName;
        mOnlineState = onlineState;
        mIsOwner = isOwner;
        mGuestId = guestId;
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public OnlineState getOnlineState() {
        return mOnlineState;
    }

    public boolean isOwner() {
        return mIsOwner;
    }

    public int getGuestId() {
        return mGuestId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UserInfo userInfo = (UserInfo) o;

        if (mIsOwner != userInfo.mIsOwner) {
            return false;
        }
        if (!mId.equals(userInfo.mId)) {
            return false;
        }
        if (!mDisplayName.equals(userInfo.mDisplayName)) {
            return false;
        }
        // Online states are compared by reference, not with equals.
        if (mOnlineState != userInfo.mOnlineState) {
            return false;
        }
        return mGuestId == userInfo.mGuestId;
    }

    @Override
    public int hashCode() {
        int result = mId.hashCode();
        result = 31 * result + mDisplayName.hashCode();
        result = 31 * result + mOnlineState.hashCode();
        result = 31 * result + (mIsOwner ? 1 : 0);
        // The guest id is added last, so two users that differ only by guest ids 1 and 2 get
        // hashes exactly 1 apart.
        result = 31 * result + mGuestId;
        return result;
    }
}
