package com.draratro.csx.sagent.recipe.clock.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Check result status enumeration.
 * <p>
 * Return a value to clock slot server falsely Fill.
 */
public enum ClockSlotCheckResultStatus implements Transportable {

    /**
     * Checked success.
     * <p>
     * Alarm set operation is success.
     */
    CHECK_RESULT_SUCCESS(0),

    /**
     * Checked error.
     * <p>
     * Alarm set fails.
     */
    CHECK_RESULT_FAIL_SET_ALARM(10),

    /**
     * Checked a conflict.
     * <p>
     * Alarm set operation is success.
     * <br>
     * Other than the same alarm set exists.
     */
    CHECK_RESULT_FAIL_CONFLICT_SET_ALARM(20),

    /**
     * Checked full error.
     * <p>
     * Alarm set fails.
     * <br>
     * Number the same kind of alarm set exists already.
     */
    CHECK_RESULT_FAIL_FULL_SET_ALARM(30);

    /**
     * And to the value defined in the CLP.
     */
    private final int mId;

    /**
     * Constructor.
     * @param _id a value defined in CLP
     */
    ClockSlotCheckResultStatus(int _id) {
        // Ids must stay unique. fromValue returns the first constant in declaration order whose id
        // matches.
        mId = _id;
    }

    /**
     * Acquires a value corresponding to instantiation.
     * @return a value defined in CLP
     */
    private int toValue() {
        return mId;
    }

    /**
     * Obtains the value corresponding to the instance.
     * @return {@link #mId} the value corresponding to the instance.
     */
    public String toStrValue() {
        // Gives the id as decimal text, e.g. "20" for CHECK_RESULT_FAIL_CONFLICT_SET_ALARM.
        // fromValueString("20") turns it back into the same constant.
        return Integer.toString(mId);
    }

    /**
     * After obtaining the instance from the name passed.
     * @param name Title corresponding to VALUE
     * @return ClockSlotCheckResultStatus instance
     */
    public static ClockSlotCheckResultStatus getEnum(String name) {
        // An unknown or null name yields CHECK_RESULT_FAIL_SET_ALARM instead of an exception. The
        // match is exact and case-sensitive.
        ClockSlotCheckResultStatus statusType = CHECK_RESULT_FAIL_SET_ALARM;
        for (ClockSlotCheckResultStatus checkResultStatus : values()) {
            if (checkResultStatus.name().equals(name)) {
                statusType = checkResultStatus;
                break;
            }
        }
        return statusType;
    }

    /**
     * After obtaining the instance from the value passed.
     * @param _value Value corresponding to the instance
     * @return ClockSlotCheckResultStatus instance
     */
    private static ClockSlotCheckResultStatus fromValue(int _value) {
        // A number that matches no id, such as 15, falls back to CHECK_RESULT_FAIL_SET_ALARM.
        ClockSlotCheckResultStatus completeType = CHECK_RESULT_FAIL_SET_ALARM;

        for (ClockSlotCheckResultStatus checkResultStatus : values()) {
            if (checkResultStatus.toValue() == _value) {
                completeType = checkResultStatus;
                break;
            }
        }
        return completeType;
    }

    /**
     * After obtaining the instance from the value passed.
     * @param _value Value corresponding to the instance
     * @return ClockSlotCheckResultStatus instance
     */
    public static ClockSlotCheckResultStatus fromValueString(String _value) {
        int defaultValue = CHECK_RESULT_FAIL_SET_ALARM.toValue();
        // When isNotEmpty is false, the default id 10 is used, which maps to
        // CHECK_RESULT_FAIL_SET_ALARM. Non-numeric text such as "abc" or " 20" makes
        // Integer.parseInt throw NumberFormatException, with no fallback.
        int idNumber = (StringUtil.isNotEmpty(_value)) ? Integer.parseInt(_value) : defaultValue;
        return fromValue(idNumber);
    }
}
