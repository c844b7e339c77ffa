package com.draratro.csx.sagent.recipe.map.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.map.api.a1.MapLocationInfo;

/**
 * Output of the map reverse invoker: the current position, or none when it is not known.
 */
public class MapReverseInvokerOutput implements Transportable {

    private MapLocationInfo mLocationInfo;

    public MapReverseInvokerOutput() {
    }

    public MapReverseInvokerOutput(MapLocationInfo locationInfo) {
        mLocationInfo = locationInfo;
    }
}
