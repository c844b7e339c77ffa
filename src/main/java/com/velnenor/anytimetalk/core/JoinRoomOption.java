/*
 * Options for joining a room: a display name, an optional access ID that must be non-empty when
 * set, and an optional URI.
 */
package com.velnenor.anytimetalk.core;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

public class JoinRoomOption extends BaseRoomOption {

    public String displayName;

    @Nullable
    @Size(min = 1)
    public String accessId;

    @Nullable
    public Uri uri;
}
