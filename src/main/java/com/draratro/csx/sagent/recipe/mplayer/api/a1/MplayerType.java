/*
 * Lists nine music player operations: seven CONTROL_ commands, plus playing music and telling
 * music information.
 */
package com.draratro.csx.sagent.recipe.mplayer.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Music player operation.
 */
public enum MplayerType implements Transportable {

    CONTROL_MUTE,
    CONTROL_PAUSE,
    CONTROL_PLAY,
    CONTROL_PREV,
    CONTROL_SKIP,
    CONTROL_VOL_DOWN,
    CONTROL_VOL_UP,
    PLAY_MUSIC,
    TELL_MUSIC_INFO;
}
