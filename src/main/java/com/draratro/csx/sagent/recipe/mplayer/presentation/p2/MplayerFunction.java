/*
 * Names the three kinds of action the mplayer recipe reports: play, control, or tell information.
 */
package com.draratro.csx.sagent.recipe.mplayer.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

/**
 * What the mplayer recipe did.
 */
public enum MplayerFunction implements RecipeFunction {

    PLAY_MUSIC,
    CONTROL_MUSIC,
    TELL_MUSIC_INFO;
}
