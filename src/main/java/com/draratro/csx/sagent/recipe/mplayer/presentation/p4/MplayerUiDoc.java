package com.draratro.csx.sagent.recipe.mplayer.presentation.p4;

import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;

/**
 * UiDoc of the mplayer recipe (p4).
 */
public interface MplayerUiDoc extends UiDoc {

    int getWalkmanLimitVersion();
}
