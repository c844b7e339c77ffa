/*
 * Carries a reverse-invoke command, a container item and a version number as one Transportable
 * value. The constructor sets all three once, and the class has no setters.
 */
package com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.mplayer.api.a1.MplayerContainerItem;

public class MplayerReverseInvokerInput implements Transportable {

    private MplayerReverseInvokerCommand mCommandType;
    private MplayerContainerItem mContainer;
    private int mWalkmanLimitVersion;

    /**
     * No argument is checked, so a null command or container is stored as given.
     */
    public MplayerReverseInvokerInput(MplayerReverseInvokerCommand type, MplayerContainerItem container, int ver) {
        mCommandType = type;
        mContainer = container;
        mWalkmanLimitVersion = ver;
    }

    public MplayerContainerItem getContainer() {
        return mContainer;
    }

    public MplayerReverseInvokerCommand getCommandType() {
        return mCommandType;
    }

    public int getWalkmanLimitVersion() {
        return mWalkmanLimitVersion;
    }
}
