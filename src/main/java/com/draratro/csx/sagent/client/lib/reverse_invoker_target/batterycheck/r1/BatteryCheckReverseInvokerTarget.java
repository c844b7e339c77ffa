/*
 * Answers battery-check requests with an output that reports a status and a level for two slots:
 * the phone and an accessory. The plain check reads only the phone level and marks the accessory
 * slot NO_CHECK. The two accessory variants also ask the helper for the accessory's status and
 * combine both results in getBatteryCheckOutput. successBatteryCheck decides every status by
 * requiring a level from 0 to 100. A level that is missing or unusable is reported as -1, except
 * in the plain check.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.batterycheck.r1;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerHelper;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.common.util.SystemContextAndroid;
import com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r1.BatteryCheckReverseInvokerInput;
import com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r1.BatteryCheckReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r1.BatteryCheckSlotCheckResultStatus;
import com.draratro.csx.sagent.util.battery.BatteryStatus;
import com.draratro.csx.sagent.util.battery.BatteryUtil;

import java.util.Locale;

public class BatteryCheckReverseInvokerTarget extends ReverseInvokerTarget {

    @Override
    public Object invoke(Context context, Object param, Locale locale) throws InterruptedException {
        // Null or a wrong input type fails here with IllegalArgumentException.
        Preconditions.checkArgument(param instanceof BatteryCheckReverseInvokerInput);
        return invokeBatteryCheckRequest(context, (BatteryCheckReverseInvokerInput) param);
    }

    /**
     * Process request from client and return an instance of BatteryCheckReverseInvokerOutput
     *
     * @param context Application context
     * @param request input request
     * @return BatteryCheckReverseInvokerOutput object
     */
    private BatteryCheckReverseInvokerOutput invokeBatteryCheckRequest(Context context, BatteryCheckReverseInvokerInput request)
            throws InterruptedException {
        SystemContextAndroid contextAndroid = new SystemContextAndroid(context);
        // Stays null for any command type not handled below, so invoke can return null.
        BatteryCheckReverseInvokerOutput output = null;

        switch (request.getCommandType()) {
        case BATTERY_CHECK:
            int phoneBattery = getPhoneBattery(contextAndroid);
            // Out-of-range levels are still sent as read in this branch. For example, 150 gives
            // FAIL_GET_DATA with 150, while the accessory slot always gets NO_CHECK and -1.
            if (successBatteryCheck(phoneBattery)) {
                output = new BatteryCheckReverseInvokerOutput(
                        BatteryCheckSlotCheckResultStatus.CHECK_RESULT_SUCCESS, phoneBattery,
                        BatteryCheckSlotCheckResultStatus.NO_CHECK,
                        -1);
            } else {
                output = new BatteryCheckReverseInvokerOutput(
                        BatteryCheckSlotCheckResultStatus.CHECK_RESULT_FAIL_GET_DATA, phoneBattery,
                        BatteryCheckSlotCheckResultStatus.NO_CHECK,
                        -1);
            }
            break;
        // Both command types share this same body through fall-through, so they produce the same
        // kind of output.
        case BATTERY_CHECK_A3:
        case BATTERY_CHECK_AIZU:
            // This reuses the phoneBattery variable declared in the first case, which is still in
            // scope because all cases share one switch block.
            phoneBattery = getPhoneBattery(contextAndroid);
            boolean isPhoneBatterySuccess = successBatteryCheck(phoneBattery);
            // These are the defaults used when no accessory reading is available. The level is -1,
            // which also fails the range check.
            int accessoryBattery = -1;
            boolean isAccessoryBatterySuccess = false;
            // Obtaining accessory battery status.
            BatteryStatus accessoryBatteryStatus = null;
            ReverseInvokerHelper helper = getHelper();
            // The helper is null if init was never called or was given null. In that case the
            // accessory is treated as unavailable instead of throwing.
            if (helper != null) {
                accessoryBatteryStatus = helper.getAccessoryBatteryStatus();
            }
            // The helper returns null when the accessory battery is not available, so the defaults
            // above stay in place.
            if (accessoryBatteryStatus != null) {
                accessoryBattery = accessoryBatteryStatus.getLevel();
                isAccessoryBatterySuccess = successBatteryCheck(accessoryBattery);
            } // If can not obtain accessory battery status, the level stays -1.
            output = getBatteryCheckOutput(isPhoneBatterySuccess, phoneBattery, isAccessoryBatterySuccess, accessoryBattery);
            break;
        default:
            break;
        }
        return output;
    }

    /**
     * Get battery level of the phone
     *
     * @param systemContextAndroid system context interface
     * @return battery level
     */
    protected int getPhoneBattery(SystemContextAndroid systemContextAndroid) {
        // Overridable, so a subclass can supply its own phone level. The value is not
        // range-checked here; callers check it with successBatteryCheck.
        return BatteryUtil.getBatteryStatus(systemContextAndroid).getLevel();
    }

    /**
     * Builds BatteryCheckReverseInvokerOutput from phone and accessory results
     *
     * @param isPhoneBatterySuccess Whether acquiring phone battery status is success.
     * @param phoneBattery Phone battery status.
     * @param isAccessoryBatterySuccess Whether acquiring accessory battery status is success.
     * @param accessoryBattery Accessory battery status.
     * @return BatteryCheckReverseInvokerOutput
     */
    private BatteryCheckReverseInvokerOutput getBatteryCheckOutput(boolean isPhoneBatterySuccess, int phoneBattery,
            boolean isAccessoryBatterySuccess, int accessoryBattery) {
        BatteryCheckReverseInvokerOutput output;
        // Each slot gets SUCCESS with its level, or FAIL_GET_DATA with -1. For example, phone 80
        // with the accessory unavailable gives SUCCESS/80 and FAIL_GET_DATA/-1. A failed level
        // such as 120 is replaced by -1 here, not passed through.
        if (isPhoneBatterySuccess && isAccessoryBatterySuccess) {
            output = new BatteryCheckReverseInvokerOutput(BatteryCheckSlotCheckResultStatus.CHECK_RESULT_SUCCESS, phoneBattery,
                    BatteryCheckSlotCheckResultStatus.CHECK_RESULT_SUCCESS, accessoryBattery);
        } else if (isPhoneBatterySuccess) {
            output = new BatteryCheckReverseInvokerOutput(BatteryCheckSlotCheckResultStatus.CHECK_RESULT_SUCCESS, phoneBattery,
                    BatteryCheckSlotCheckResultStatus.CHECK_RESULT_FAIL_GET_DATA,
                    -1);
        } else if (isAccessoryBatterySuccess) {
            output = new BatteryCheckReverseInvokerOutput(BatteryCheckSlotCheckResultStatus.CHECK_RESULT_FAIL_GET_DATA,
                    -1,
                    BatteryCheckSlotCheckResultStatus.CHECK_RESULT_SUCCESS, accessoryBattery);
        } else {
            output = new BatteryCheckReverseInvokerOutput(BatteryCheckSlotCheckResultStatus.CHECK_RESULT_FAIL_GET_DATA,
                    -1,
                    BatteryCheckSlotCheckResultStatus.CHECK_RESULT_FAIL_GET_DATA,
                    -1);
        }
        return output;
    }

    /**
     * Check whether battery level is valid
     *
     * @param batteryLevel target to validate: batteryLevel
     * @return validation result - true: battery level is correct
     */
    private boolean successBatteryCheck(int batteryLevel) {
        // The valid range is 0 to 100 inclusive. So -1 fails, 0 passes, 100 passes and 101 fails.
        if (batteryLevel < 0) {
            return false;
        } else if (batteryLevel > 100) {
            return false;
        }
        return true;
    }
}
