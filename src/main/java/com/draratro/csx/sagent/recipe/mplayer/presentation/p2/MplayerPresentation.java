package com.draratro.csx.sagent.recipe.mplayer.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

/**
 * Presentation of the mplayer recipe (p2); the final Implement class holds the values.
 */
public abstract class MplayerPresentation extends BasePresentation {

    public abstract MplayerUiDoc getMplayerUiDoc();

    public abstract String getTTSMusicStream();
}
