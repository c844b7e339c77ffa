/*
 * Room creation options adding a name and member limit to the room id; the limit starts at five.
 */
package com.velnenor.anytimetalk.core;

import android.support.annotation.IntRange;

public class CreateRoomOption extends BaseRoomOption {

    public static final int MAX_MEMBERS_DEFAULT = 5;
    public static final int MAX_MEMBERS = 99;

    /**
     * Room name
     * can be empty
     */
    public String roomName;

    /**
     * 1 - 99
     * default: 5
     */
    @IntRange(from = 1, to = MAX_MEMBERS)
    public int maxMembers;

    {
        maxMembers = MAX_MEMBERS_DEFAULT;
    }

}
