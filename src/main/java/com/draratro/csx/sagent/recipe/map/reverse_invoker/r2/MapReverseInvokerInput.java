package com.draratro.csx.sagent.recipe.map.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Input of the map reverse invoker.
 */
public class MapReverseInvokerInput implements Transportable {

    private MapReverseInvokerCommand mCommandType;

    /** Preferred map application: "0" Google Map, "1" Waze, other or null: default. */
    private String mUseMapApp;

    public MapReverseInvokerInput(MapReverseInvokerCommand commandType, String useMapApp) {
        mCommandType = commandType;
        mUseMapApp = useMapApp;
    }

    public MapReverseInvokerCommand getCommandType() {
        return mCommandType;
    }

    public String getUseMapApp() {
        return mUseMapApp;
    }
}
