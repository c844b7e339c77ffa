/*
 * Enumerates per-slot battery check outcomes, each tied to a numeric id (0, 10 or 20) that is
 * converted to and from its decimal string. Lookups by name or by id fall back to
 * CHECK_RESULT_FAIL_GET_DATA when nothing matches.
 */
package com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Battery check: SlotCheckResultStatus
 */
public enum BatteryCheckSlotCheckResultStatus implements Transportable {
    CHECK_RESULT_SUCCESS(0), CHECK_RESULT_FAIL_GET_DATA(10), NO_CHECK(20);

    private final int mId;

    BatteryCheckSlotCheckResultStatus(int id) {
        mId = id;
    }

    private int toValue() {
        return mId;
    }

    public String toStrValue() {
        return Integer.toString(mId);
    }

    /**
     * Matches the exact, case-sensitive constant name; for example "no_check" or null matches
     * nothing and returns CHECK_RESULT_FAIL_GET_DATA.
     */
    public static BatteryCheckSlotCheckResultStatus getEnum(String name) {
        BatteryCheckSlotCheckResultStatus retval = CHECK_RESULT_FAIL_GET_DATA;
        for (BatteryCheckSlotCheckResultStatus status : values()) {
            if (status.name().equals(name)) {
                retval = status;
                break;
            }
        }
        return retval;
    }

    private static BatteryCheckSlotCheckResultStatus fromValue(int resultCategory) {
        BatteryCheckSlotCheckResultStatus retval = CHECK_RESULT_FAIL_GET_DATA;
        for (BatteryCheckSlotCheckResultStatus status : values()) {
            if (status.toValue() == resultCategory) {
                retval = status;
                break;
            }
        }
        return retval;
    }

    /**
     * When StringUtil.isNotEmpty rejects the input, id 10 is used, giving
     * CHECK_RESULT_FAIL_GET_DATA. "20" gives NO_CHECK, "5" falls back to
     * CHECK_RESULT_FAIL_GET_DATA, and non-numeric text makes parseInt throw NumberFormatException.
     */
    public static BatteryCheckSlotCheckResultStatus fromValueString(String resultCategory) {
        int retval = CHECK_RESULT_FAIL_GET_DATA.toValue();
        if (StringUtil.isNotEmpty(resultCategory)) {
            retval = Integer.parseInt(resultCategory);
        }
        return BatteryCheckSlotCheckResultStatus.fromValue(retval);
    }
}
