/*
 * Maps the outcome of an alarm slot check to a numeric id that is converted to and from strings.
 * getEnum looks constants up by their name, and fromValueString looks them up by their id written
 * as text; both fall back to CHECK_RESULT_FAIL_SET_ALARM when nothing matches.
 */
package com.draratro.csx.sagent.recipe.clock.reverse_invoker.r4;

import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.common.util.common.Transportable;

public enum ClockSlotCheckResultStatus implements Transportable {

    /**
     * アラームの設定可能であることのメッセージのインデックス
     */
    CHECK_RESULT_SUCCESS(0),

    /**
     * アラームの設定不可能であることのメッセージのインデックス
     */
    CHECK_RESULT_FAIL_SET_ALARM(10),

    /**
     * アラームの設定不可能であることのメッセージのインデックス(時刻が同時刻のアラームが設定ずみ)
     */
    CHECK_RESULT_FAIL_CONFLICT_SET_ALARM(20),

    /**
     * アラームの設定不可能であることのメッセージのインデックス(アラームの設定MAXの数に達しているので新規の設定は出来ない)
     */
    CHECK_RESULT_FAIL_FULL_SET_ALARM(30);

    private final int mId;

    private ClockSlotCheckResultStatus(int pId) {
        this.mId = pId;
    }

    private int toValue() {
        return this.mId;
    }

    public String toStrValue() {
        return Integer.toString(mId);
    }

    /**
     * Matches the constant name, not the id: "CHECK_RESULT_SUCCESS" gives CHECK_RESULT_SUCCESS,
     * while "0" or null gives CHECK_RESULT_FAIL_SET_ALARM.
     */
    public static ClockSlotCheckResultStatus getEnum(String strValue) {
        ClockSlotCheckResultStatus selectType = CHECK_RESULT_FAIL_SET_ALARM;
        for (ClockSlotCheckResultStatus curEnum : ClockSlotCheckResultStatus.values()) {
            if (curEnum.name().equals(strValue)) {
                selectType = curEnum;
                break;
            }
        }

        return selectType;
    }

    private static ClockSlotCheckResultStatus fromValue(int pValue) {
        ClockSlotCheckResultStatus selectType = CHECK_RESULT_FAIL_SET_ALARM;
        for (ClockSlotCheckResultStatus curEnum : ClockSlotCheckResultStatus.values()) {
            if (curEnum.toValue() == pValue) {
                selectType = curEnum;
                break;
            }
        }

        return selectType;

    }

    /**
     * Input that StringUtil.isNotEmpty rejects maps to id 10 and so to
     * CHECK_RESULT_FAIL_SET_ALARM. "20" gives CHECK_RESULT_FAIL_CONFLICT_SET_ALARM, an unknown id
     * such as "5" also falls back, and non-numeric text makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static ClockSlotCheckResultStatus fromValueString(String pValue) {
        int defaultValue = CHECK_RESULT_FAIL_SET_ALARM.toValue();

        return fromValue(StringUtil.isNotEmpty(pValue) ? Integer.parseInt(pValue) : defaultValue);

    }

}
