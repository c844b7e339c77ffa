package com.draratro.csx.sagent.recipe.mplayer.presentation.p1;

import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;

/**
 * UiDoc of the mplayer recipe (p1).
 */
public interface MplayerUiDoc extends UiDoc {

    int getWalkmanLimitVersion();
}
