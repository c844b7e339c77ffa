/*
 * Bundles an optional location info of the a4 type with a transit mode string, a launch-map-app
 * string and a Google Maps flag. Values are set only through the two constructors and read through
 * getters, and no field is reassigned afterwards.
 */
package com.draratro.csx.sagent.recipe.map.reverse_invoker.r4;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.map.api.a4.MapLocationInfo;

public class MapReverseInvokerOutput implements Transportable
{
    private MapLocationInfo mLocationInfo;

    private String mTransitMode;

    private String mUseLaunchMapApp;

    private boolean mUseGoogleMap;

    /**
     * Leaves the location info null, so getLocationInfo returns null for objects built this way
     * and callers must check it before use.
     */
    public MapReverseInvokerOutput(String transitMode, String useLaunchMapApp, boolean useGoogleMap) {
        mTransitMode = transitMode;
        mUseLaunchMapApp = useLaunchMapApp;
        mUseGoogleMap = useGoogleMap;
    }

    public MapReverseInvokerOutput(MapLocationInfo locationInfo, String transitMode, String useLaunchMapApp,
            boolean useGoogleMap) {
        mLocationInfo = locationInfo;
        mTransitMode = transitMode;
        mUseLaunchMapApp = useLaunchMapApp;
        mUseGoogleMap = useGoogleMap;
    }

    /**
     * @return the locationInfo
     */
    public MapLocationInfo getLocationInfo()
    {
        return mLocationInfo;
    }

    /**
     * @return the transitMode
     */
    public String getTransitMode()
    {
        return mTransitMode;
    }

    public String getUseLaunchMapApp() {
        return mUseLaunchMapApp;
    }

    public boolean isUseGoogleMap() {
        return mUseGoogleMap;
    }
}
