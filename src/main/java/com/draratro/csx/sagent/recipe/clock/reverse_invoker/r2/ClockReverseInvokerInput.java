package com.draratro.csx.sagent.recipe.clock.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Input ReverseInvoker for Clock LP.
 */
public class ClockReverseInvokerInput implements Transportable {

    /**
     * Defines the type of pending processing commands.
     */
    private ClockReverseInvokerCommand mCommandType;

    /**
     * The command is fixed at construction. No setter exists, so it cannot change afterwards.
     */
    public ClockReverseInvokerInput(ClockReverseInvokerCommand commandType) {
        this.mCommandType = commandType;
    }

    /**
     * @return {@link #mCommandType}
     */
    public ClockReverseInvokerCommand getCommandType() {
        return mCommandType;
    }

}
