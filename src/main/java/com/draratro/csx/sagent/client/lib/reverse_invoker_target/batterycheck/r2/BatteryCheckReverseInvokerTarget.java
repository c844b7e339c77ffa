/*
 * Answers a battery-check request by reading the phone's battery level and, when a helper supplies
 * one, an accessory's battery status, then packing both into an output with one result status per
 * slot. invoke checks the input type and hands off to invokeBatteryCheckRequest, which dispatches
 * on the command type. The phone level counts as valid only inside 0..100, and the accessory level
 * only when its status reports a valid level. getBatteryCheckOutput maps the no-accessory case and
 * the four success combinations to statuses, and reports an unusable level as -1 in most cases.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.batterycheck.r2;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerHelper;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.common.util.SystemContextAndroid;
import com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2.BatteryCheckReverseInvokerInput;
import com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2.BatteryCheckReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2.BatteryCheckSlotCheckResultStatus;
import com.draratro.csx.sagent.util.battery.BatteryStatus;
import com.draratro.csx.sagent.util.battery.BatteryUtil;

import java.util.Locale;

public class BatteryCheckReverseInvokerTarget extends ReverseInvokerTarget {

    @Override
    public Object invoke(Context context, Object input, Locale locale) throws InterruptedException {
        // Any other input type, including null since instanceof is false for null, makes
        // checkArgument throw IllegalArgumentException before the cast below.
        Preconditions.checkArgument(input instanceof BatteryCheckReverseInvokerInput);
        return invokeBatteryCheckRequest(context, (BatteryCheckReverseInvokerInput) input);
    }

    @Override
    public boolean hasSideEffect(Context context, Object input, Locale locale) {
        // Reading battery levels changes no state, so every input is reported as having no side
        // effect.
        return false;
    }

    private BatteryCheckReverseInvokerOutput invokeBatteryCheckRequest(Context context,
            BatteryCheckReverseInvokerInput input) throws InterruptedException {
        // Stays null for any command type other than BATTERY_CHECK, so invoke then returns null.
        BatteryCheckReverseInvokerOutput output = null;
        SystemContextAndroid systemContext = new SystemContextAndroid(context);
        switch (input.getCommandType()) {
            case BATTERY_CHECK:
                int phoneBatteryLevel = getPhoneBattery(systemContext);
                // A reading outside 0..100, for example -1, marks the phone check as failed, but
                // the raw reading is still passed on to getBatteryCheckOutput.
                boolean checkSuccess = successBatteryCheck(phoneBatteryLevel);
                boolean checkAccessorySuccess = false;
                // -1 is the level reported for the accessory whenever its level cannot be used.
                int accessoryBatteryLevel = -1;
                BatteryStatus accessoryBatteryStatus = null;
                ReverseInvokerHelper accessoryHelper = getHelper();
                // With no helper, no accessory status is read, and the output falls into the
                // branch that marks the accessory slot NO_CHECK.
                if (accessoryHelper != null) {
                    accessoryBatteryStatus = accessoryHelper.getAccessoryBatteryStatus();
                }
                // A status object that exists but has no valid level counts as a failed accessory
                // read, which is reported differently from having no status at all.
                if (accessoryBatteryStatus != null && accessoryBatteryStatus.isValidLevel()) {
                    checkAccessorySuccess = true;
                    accessoryBatteryLevel = accessoryBatteryStatus.getLevel();
                }
                output = getBatteryCheckOutput(checkSuccess, phoneBatteryLevel,
                        checkAccessorySuccess, accessoryBatteryLevel, accessoryBatteryStatus);
                break;
            default:
                break;
        }
        return output;
    }

    /**
     * Reads the level through BatteryUtil from the wrapped system context; being protected, a
     * subclass can override it to supply a different reading.
     */
    protected int getPhoneBattery(SystemContextAndroid systemContext) {
        return BatteryUtil.getBatteryStatus(systemContext).getLevel();
    }

    private BatteryCheckReverseInvokerOutput getBatteryCheckOutput(boolean checkSuccess, int phoneBatteryLevel,
            boolean checkAccessorySuccess, int accessoryBatteryLevel, BatteryStatus accessoryBatteryStatus) {
        BatteryCheckReverseInvokerOutput output;
        BatteryCheckSlotCheckResultStatus status;
        BatteryCheckSlotCheckResultStatus statusAccessory;
        int phoneBattery;
        int accessoryBattery;
        // Whether an accessory status object exists decides the accessory slot: NO_CHECK when it
        // is absent, CHECK_RESULT_FAIL_GET_DATA when it exists but is invalid.
        if (accessoryBatteryStatus == null) {
            // No accessory battery status available
            if (checkSuccess) {
                // Get phone battery successfully
                status = BatteryCheckSlotCheckResultStatus.CHECK_RESULT_SUCCESS;
                statusAccessory = BatteryCheckSlotCheckResultStatus.NO_CHECK;
                phoneBattery = phoneBatteryLevel;
                accessoryBattery = -1;
                output = new BatteryCheckReverseInvokerOutput(status, phoneBattery, statusAccessory, accessoryBattery);
            } else {
                // Fail to get phone battery
                status = BatteryCheckSlotCheckResultStatus.CHECK_RESULT_FAIL_GET_DATA;
                statusAccessory = BatteryCheckSlotCheckResultStatus.NO_CHECK;
                // In this branch the phone level is passed through as read even when the check
                // failed, so a reading of 150 is reported as 150; in the branches below, a failed
                // phone level is reported as -1.
                phoneBattery = phoneBatteryLevel;
                accessoryBattery = -1;
                output = new BatteryCheckReverseInvokerOutput(status, phoneBattery, statusAccessory, accessoryBattery);
            }
        } else {
            // Example: a phone reading of 80 with an invalid accessory level gives SUCCESS with 80
            // for the phone, and FAIL_GET_DATA with -1 for the accessory.
            if (checkSuccess && checkAccessorySuccess) {
                // Get phone battery and accessory battery successfully
                status = BatteryCheckSlotCheckResultStatus.CHECK_RESULT_SUCCESS;
                statusAccessory = BatteryCheckSlotCheckResultStatus.CHECK_RESULT_SUCCESS;
                phoneBattery = phoneBatteryLevel;
                accessoryBattery = accessoryBatteryLevel;
                output = new BatteryCheckReverseInvokerOutput(status, phoneBattery, statusAccessory, accessoryBattery);
            } else if (checkSuccess && !checkAccessorySuccess) {
                // Get phone battery, accessory battery is invalid
                status = BatteryCheckSlotCheckResultStatus.CHECK_RESULT_SUCCESS;
                statusAccessory = BatteryCheckSlotCheckResultStatus.CHECK_RESULT_FAIL_GET_DATA;
                phoneBattery = phoneBatteryLevel;
                accessoryBattery = -1;
                output = new BatteryCheckReverseInvokerOutput(status, phoneBattery, statusAccessory, accessoryBattery);
            } else if (!checkSuccess && checkAccessorySuccess) {
                // Get accessory battery, phone battery is invalid
                status = BatteryCheckSlotCheckResultStatus.CHECK_RESULT_FAIL_GET_DATA;
                statusAccessory = BatteryCheckSlotCheckResultStatus.CHECK_RESULT_SUCCESS;
                phoneBattery = -1;
                accessoryBattery = accessoryBatteryLevel;
                output = new BatteryCheckReverseInvokerOutput(status, phoneBattery, statusAccessory, accessoryBattery);
            } else {
                // Fail to get both phone battery and accessory battery
                status = BatteryCheckSlotCheckResultStatus.CHECK_RESULT_FAIL_GET_DATA;
                statusAccessory = BatteryCheckSlotCheckResultStatus.CHECK_RESULT_FAIL_GET_DATA;
                phoneBattery = -1;
                accessoryBattery = -1;
                output = new BatteryCheckReverseInvokerOutput(status, phoneBattery, statusAccessory, accessoryBattery);
            }
        }
        return output;
    }

    /**
     * The range is inclusive: 0 and 100 pass, while -1 and 101 fail.
     */
    private boolean successBatteryCheck(int batteryLevel) {
        return batteryLevel >= 0 && batteryLevel <= 100;
    }
}
