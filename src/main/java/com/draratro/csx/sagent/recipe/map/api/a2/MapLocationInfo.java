package com.draratro.csx.sagent.recipe.map.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * A position (latitude, longitude) the client reports to the map recipe.
 */
public class MapLocationInfo implements Transportable {

    private double mLatitude;

    private double mLongitude;

    public MapLocationInfo(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }
}
