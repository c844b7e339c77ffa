/*
 * Lists the four display modes a map presentation of this package returns as its display type.
 */
package com.draratro.csx.sagent.recipe.map.presentation.p2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * How the map is shown.
 */
public enum MapDisplayType implements Transportable {

    SHOW_MAP,
    SHOW_MAP_CURRENT_POSITION,
    SHOW_NAVI,
    START_NAVI;
}
