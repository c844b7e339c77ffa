package com.velnenor.anytimetalk.core;

import android.support.annotation.Size;

/**
 * Room options share this id, which needs at least one character.
 */
public abstract class BaseRoomOption {

    /**
     * Room id
     * never be empty
     */
    @Size(min = 1)
    public String roomId;

}
