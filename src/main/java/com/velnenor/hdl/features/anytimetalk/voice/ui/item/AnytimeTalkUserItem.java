/*
 * Holds one member's display state: identity, guest id, talking, online, self and owner flags, and
 * an optional animation object. The id, name, guest id and self flag are set only by the
 * constructor. The talking, online and owner flags and the animation can be changed later, which
 * lets the shared group list update an item in place.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.item;

import com.velnenor.hdl.features.anytimetalk.voice.ui.animation.TalkingStatusAnimation;

public class AnytimeTalkUserItem {

    private String mUserId;
    private String mUserName;
    /**
     * Sort key used by AnytimeTalkGroupItem.sortList.
     */
    private int mGuestId;
    private boolean mIsTalking;
    private boolean mIsOnline;
    /**
     * Fixed at construction; there is no setter, so an existing item keeps its original value.
     */
    private boolean mIsSelf;
    private boolean mIsOwner;
    /**
     * The constructor does not set it, so it stays null until setTalkingStatusAnimation is called.
     */
    private TalkingStatusAnimation mTalkingStatusAnimation;

    /**
     * The parameter order differs from the field order: guestId comes last.
     */
    public AnytimeTalkUserItem(final String userId,
                               final String userName,
                               final boolean isTalking,
                               final boolean isOnline,
                               final boolean isSelf,
                               final boolean isOwner,
                               final int guestId) {
        mUserId = userId;
        mUserName = userName;
        mIsTalking = isTalking;
        mIsOnline = isOnline;
        mIsSelf = isSelf;
        mIsOwner = isOwner;
        mGuestId = guestId;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public int getGuestId() {
        return mGuestId;
    }

    public boolean isTalking() {
        return mIsTalking;
    }

    public boolean isOnline() {
        return mIsOnline;
    }

    public boolean isSelf() {
        return mIsSelf;
    }

    public boolean isOwner() {
        return mIsOwner;
    }

    public TalkingStatusAnimation getTalkingStatusAnimation() {
        return mTalkingStatusAnimation;
    }

    public void setIsTalking(boolean isTalking) {
        mIsTalking = isTalking;
    }

    public void setIsOnline(boolean isOnline) {
        mIsOnline = isOnline;
    }

    public void setIsOwner(boolean isOwner) {
        mIsOwner = isOwner;
    }

    public void setTalkingStatusAnimation(TalkingStatusAnimation talkingStatusAnimation) {
        mTalkingStatusAnimation = talkingStatusAnimation;
    }
}
