/*
 * Wraps one ClockReverseInvokerCommand as the request to the clock reverse invoker; the command is
 * set once by the constructor and only read back through the getter.
 */
package com.draratro.csx.sagent.recipe.clock.reverse_invoker.r4;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * clock reverse-invokerへの入力
 *
 */
public class ClockReverseInvokerInput implements Transportable {

    private ClockReverseInvokerCommand mCommandType;

    public ClockReverseInvokerInput(ClockReverseInvokerCommand pCommandType) {
        this.mCommandType = pCommandType;
    }

    public ClockReverseInvokerCommand getCommandType() {
        return mCommandType;
    }
}
