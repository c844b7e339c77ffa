/*
 * Carries the one command a map reverse-invoker call should perform; it is set at construction and
 * has no setter.
 */
package com.draratro.csx.sagent.recipe.map.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Input of the map reverse invoker.
 */
public class MapReverseInvokerInput implements Transportable {

    /**
     * May be null, since the constructor stores its argument unchecked.
     */
    private MapReverseInvokerCommand mCommandType;

    public MapReverseInvokerInput(MapReverseInvokerCommand commandType) {
        mCommandType = commandType;
    }

    public MapReverseInvokerCommand getCommandType() {
        return mCommandType;
    }
}
