package com.draratro.csx.sagent.recipe.mplayer.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * What a music search plays by.
 */
public enum MplayerPlayType implements Transportable {

    PLAY_BY_ALBUM,
    PLAY_BY_ARTIST,
    PLAY_BY_OTHER,
    PLAY_BY_PLAYLIST,
    PLAY_BY_TITLE;
}
