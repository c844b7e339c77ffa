package com.draratro.csx.sagent.recipe.map.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Reverse invoker command of the map recipe.
 */
public enum MapReverseInvokerCommand implements Transportable {

    GET_LATITUDE_LONGITUDE;
}
