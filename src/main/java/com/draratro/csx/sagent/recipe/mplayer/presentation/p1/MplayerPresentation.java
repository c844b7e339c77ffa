package com.draratro.csx.sagent.recipe.mplayer.presentation.p1;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

/**
 * Presentation of the mplayer recipe (p1); the final Implement class holds the values.
 */
public abstract class MplayerPresentation extends BasePresentation {

    public abstract MplayerUiDoc getMplayerUiDoc();

    public abstract String getTTSMusicStream();
}
