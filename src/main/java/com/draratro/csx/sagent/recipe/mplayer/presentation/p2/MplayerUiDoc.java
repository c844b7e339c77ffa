/*
 * Exposes the mplayer recipe's UI document data, namely the operation performed, its container
 * items and a version limit, using a2 api types.
 */
package com.draratro.csx.sagent.recipe.mplayer.presentation.p2;

import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerContainerItem;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerType;

import java.util.List;

/**
 * UiDoc of the mplayer recipe (p2).
 */
public interface MplayerUiDoc extends UiDoc {

    MplayerType getMplayerType();

    List<MplayerContainerItem> getMplayerContainerItemList();

    int getWalkmanLimitVersion();
}
