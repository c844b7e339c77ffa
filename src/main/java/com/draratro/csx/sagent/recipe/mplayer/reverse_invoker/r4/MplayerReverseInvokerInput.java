/*
 * Immutable request for a reverse invoke: the command type, the target container item and an
 * integer version limit are fixed in the constructor and only read back through the getters. It
 * implements Transportable.
 */
package com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r4;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.mplayer.api.a4.MplayerContainerItem;

public class MplayerReverseInvokerInput implements Transportable {
    private MplayerReverseInvokerCommand mCommandType;
    private MplayerContainerItem mContainer;
    private int mWalkmanLimitVersion;

    public MplayerReverseInvokerInput(MplayerReverseInvokerCommand commandType, MplayerContainerItem container,
                                      int walkmanLimitVersion) {
        mCommandType = commandType;
        mContainer = container;
        mWalkmanLimitVersion = walkmanLimitVersion;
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
