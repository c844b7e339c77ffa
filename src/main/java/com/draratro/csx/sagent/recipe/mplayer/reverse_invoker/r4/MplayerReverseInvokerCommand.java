package com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r4;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Reverse invoker command of the mplayer recipe.
 */
public enum MplayerReverseInvokerCommand implements Transportable {

    SEARCH_MUSIC,
    ANY_MUSIC,
    CHECK_CAPABILITY,
    TELL_TITLE,
    TELL_ARTIST,
    TELL_ALBUM,
    SAVE_SOUNDID;
}
