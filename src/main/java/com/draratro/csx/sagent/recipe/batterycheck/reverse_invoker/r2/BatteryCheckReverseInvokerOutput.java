/*
 * Carries the result of a battery check for two slots, the smartphone and the accessory, each as a
 * status plus an integer level. Instances are filled through the four-argument constructor and
 * read through getters. No setters exist, so the values cannot change after construction.
 */
package com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class BatteryCheckReverseInvokerOutput implements Transportable {
    private BatteryCheckSlotCheckResultStatus mSmartphoneBatteryCheckResult;
    private int mSmartphoneBatteryLevel;
    private BatteryCheckSlotCheckResultStatus mAccessoryBatteryCheckResult;
    private int mAccessoryBatteryLevel;

    /**
     * The no-argument constructor leaves both statuses null and both levels 0, so a reader cannot
     * tell an unset level from a real level of 0.
     */
    public BatteryCheckReverseInvokerOutput() {
        super();
    }

    /**
     * Arguments are stored exactly as given, with no range check on the levels and no null check
     * on the statuses.
     */
    public BatteryCheckReverseInvokerOutput(final BatteryCheckSlotCheckResultStatus aSmartphoneBatteryCheckResult, final int aSmartphoneBatteryLevel, final BatteryCheckSlotCheckResultStatus aAccessoryBatteryCheckResult, final int aAccessoryBatteryLevel) {
        super();
        this.mSmartphoneBatteryCheckResult = aSmartphoneBatteryCheckResult;
        this.mSmartphoneBatteryLevel = aSmartphoneBatteryLevel;
        this.mAccessoryBatteryCheckResult = aAccessoryBatteryCheckResult;
        this.mAccessoryBatteryLevel = aAccessoryBatteryLevel;
    }

    /**
     * @return the smartphoneBatteryCheckResult
     */
    public BatteryCheckSlotCheckResultStatus getSmartphoneBatteryCheckResult() {
        return this.mSmartphoneBatteryCheckResult;
    }

    /**
     * @return the smartphoneBatteryLevel
     */
    public int getSmartphoneBatteryLevel() {
        return this.mSmartphoneBatteryLevel;
    }

    /**
     * @return the accessoryBatteryCheckResult
     */
    public BatteryCheckSlotCheckResultStatus getAccessoryBatteryCheckResult() {
        return this.mAccessoryBatteryCheckResult;
    }

    /**
     * @return the accessoryBatteryLevel
     */
    public int getAccessoryBatteryLevel() {
        return this.mAccessoryBatteryLevel;
    }
}
