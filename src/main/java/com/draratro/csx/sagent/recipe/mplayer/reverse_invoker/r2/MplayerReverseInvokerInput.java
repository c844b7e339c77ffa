package com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerContainerItem;

/**
 * This Class encapsulate a data that is input value of reverse-invoke.
 */
public class MplayerReverseInvokerInput implements Transportable {

    /** Reverse-invoke command */
    private MplayerReverseInvokerCommand mCommandType;
    /** Container information */
    private MplayerContainerItem mContainer;
    /** WalkmanLimit version */
    private int mWalkmanLimitVersion;

    /**
     * Constructor
     * 
     * @param commandType
     *            Set value to {@link #mCommandType}.
     * @param container
     *            Set value to {@link #mContainer}.
     * @param version
     *            Set value to {@link #mWalkmanLimitVersion}.
     */
    public MplayerReverseInvokerInput(MplayerReverseInvokerCommand commandType, MplayerContainerItem container, int version) {
        // Nothing is checked: a null command or container is stored and later returned as is.
        this.mCommandType = commandType;
        this.mContainer = container;
        // No setters follow, so command, container and version stay fixed after construction. The
        // version has no range check.
        mWalkmanLimitVersion = version;
    }

    /**
     * Get container information.
     * 
     * @return {@link #mContainer}
     */
    public MplayerContainerItem getContainer() {
        // Returns the stored reference itself, so changes made to the item are seen by every
        // holder.
        return this.mContainer;
    }

    /**
     * Get reverse-invoke command.
     * 
     * @return {@link #mCommandType}
     */
    public MplayerReverseInvokerCommand getCommandType() {
        return this.mCommandType;
    }

    /**
     * @return {@link #mWalkmanLimitVersion}
     */
    public int getWalkmanLimitVersion() {
        return mWalkmanLimitVersion;
    }
}
