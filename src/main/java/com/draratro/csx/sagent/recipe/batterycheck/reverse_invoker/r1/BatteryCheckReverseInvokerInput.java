/*
 * Carries one battery-check command to the client's reverse invoker. The command is fixed in the
 * constructor and can only be read afterwards, as there is no setter.
 */
package com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Input of the battery-check reverse invoker.
 */
public class BatteryCheckReverseInvokerInput implements Transportable {

    private BatteryCheckReverseInvokerCommand mCommandType;

    public BatteryCheckReverseInvokerInput(BatteryCheckReverseInvokerCommand commandType) {
        mCommandType = commandType;
    }

    public BatteryCheckReverseInvokerCommand getCommandType() {
        return mCommandType;
    }
}
