package com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Enum for keeping status of the result of checking slots.
 */
public enum BatteryCheckSlotCheckResultStatus implements Transportable {
    /** 取得成功 */
    CHECK_RESULT_SUCCESS(0),
    
    /** 取得失敗 */
    CHECK_RESULT_FAIL_GET_DATA(10),
    
    /** バッテリーの情報を取得しない場合 */
    NO_CHECK(20);
    
    /**
     * Constructor
     * 
     * @param id
     */
    BatteryCheckSlotCheckResultStatus(int id) {
        // Ids are 0, 10 and 20 and must stay distinct, because fromValue returns the first
        // constant whose id matches.
        mId = id;
    }
    
    /** Integer For this enum */
    private final int mId;
    
    /**
     * @return Integer value for this enum
     */
    private int toValue() {
        return mId;
    }
    
    /**
     * 値のみ返却
     * 
     * @return 値の文字列
     */
    public String toStrValue() {
        // Gives the numeric id, not the constant name: NO_CHECK gives "20". fromValueString reads
        // this back, but getEnum does not.
        return Integer.toString(mId);
    }
    
    /**
     * Get enum by key
     * 
     * @param value key name (Enum name)
     * @return CHECK_RESULT_* enums, CHECK_RESULT_FAIL_GET_DATA when not found
     */
    public static BatteryCheckSlotCheckResultStatus getEnum(String value) {
        // Matches the exact constant name, case-sensitive. Null, empty or unknown names fall back
        // to CHECK_RESULT_FAIL_GET_DATA.
        BatteryCheckSlotCheckResultStatus ret = CHECK_RESULT_FAIL_GET_DATA;
        for (BatteryCheckSlotCheckResultStatus type : values()) {
            if (type.name().equals(value)) {
                ret = type;
                break;
            }
        }
        return ret;
    }
    
    /**
     * Get Enum from integer value
     * 
     * @param value Integer value for enum
     * @return CHECK_RESULT_* enums, CHECK_RESULT_FAIL_GET_DATA when not found
     */
    private static BatteryCheckSlotCheckResultStatus fromValue(int value) {
        // Unknown ids fall back to CHECK_RESULT_FAIL_GET_DATA. For example, 20 gives NO_CHECK and
        // 5 gives CHECK_RESULT_FAIL_GET_DATA.
        BatteryCheckSlotCheckResultStatus ret = CHECK_RESULT_FAIL_GET_DATA;
        for (BatteryCheckSlotCheckResultStatus type : values()) {
            if (type.toValue() == value) {
                ret = type;
                break;
            }
        }
        return ret;
    }
    
    /**
     * Get Enum from String value
     * 
     * @param value String value for enum
     * @return CHECK_RESULT_* enums, CHECK_RESULT_FAIL_GET_DATA when not found
     */
    public static BatteryCheckSlotCheckResultStatus fromValueString(String value) {
        // If isNotEmpty rejects the value, id 10 is used, which maps to
        // CHECK_RESULT_FAIL_GET_DATA.
        int strToInt = CHECK_RESULT_FAIL_GET_DATA.toValue();
        if (StringUtil.isNotEmpty(value)) {
            // Integer.parseInt throws NumberFormatException on non-numeric text such as "abc" or "
            // 0". That exception is not caught here, unlike an unknown number.
            strToInt = Integer.parseInt(value);
        }
        return fromValue(strToInt);
    }
}
