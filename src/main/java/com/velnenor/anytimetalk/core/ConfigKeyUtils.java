/*
 * Exposes two fixed string constants through static getters, each returning its constant
 * unchanged, with no decoding.
 */
package com.velnenor.anytimetalk.core;

public class ConfigKeyUtils {

    private static final String PARAM_CONSTANT_IN_CODE = "YOUR_PARAM_PART_1";
    private static final String KEY_HEX_CODED_BYTE_ARRAY_IN_CODE = "YOUR_KEY_HEX_PART_1";

    public static String getKey() {
        return KEY_HEX_CODED_BYTE_ARRAY_IN_CODE;
    }

    public static String getParam() {
        String paramHexCoded = PARAM_CONSTANT_IN_CODE;
        return paramHexCoded;
    }

}
