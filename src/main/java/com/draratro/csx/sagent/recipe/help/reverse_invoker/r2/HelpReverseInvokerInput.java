/*
 * Carries the help command to the client's reverse invoker. The command is fixed at construction
 * and can only be read afterwards.
 */
package com.draratro.csx.sagent.recipe.help.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Input of the help reverse invoker.
 */
public class HelpReverseInvokerInput implements Transportable {

    private HelpReverseInvokerCommand mCommandType;

    public HelpReverseInvokerInput(HelpReverseInvokerCommand commandType) {
        mCommandType = commandType;
    }

    public HelpReverseInvokerCommand getCommandType() {
        return mCommandType;
    }
}
