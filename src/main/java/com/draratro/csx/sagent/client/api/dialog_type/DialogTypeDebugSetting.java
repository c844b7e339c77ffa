/*
 * Debug choices for the dialog type. Each entry copies the value and name of the matching
 * DialogType, plus an AUTO entry. Both lookups fall back to AUTO when nothing matches.
 */
package com.draratro.csx.sagent.client.api.dialog_type;

import com.draratro.csx.sagent.util.common.DialogType;

public enum DialogTypeDebugSetting {
    /**
     * -1 and "auto" mark automatic selection, since this entry has no DialogType counterpart.
     */
    AUTO(
            -1,
            "auto"),
    FULL_DISP(
            DialogType.FULL_DISP.getValue(),
            DialogType.FULL_DISP.getName()),
    TINY_DISP(
            DialogType.TINY_DISP.getValue(),
            DialogType.TINY_DISP.getName()),
    NO_DISP(
            DialogType.NO_DISP.getValue(),
            DialogType.NO_DISP.getName()),
    NO_DISP_A3(
            DialogType.NO_DISP_A3.getValue(),
            DialogType.NO_DISP_A3.getName()),
    TINY_DISP_AIZU(
            DialogType.TINY_DISP_AIZU.getValue(),
            DialogType.TINY_DISP_AIZU.getName());

    private int mValue;
    private String mName;

    private DialogTypeDebugSetting(int value, String name) {
        mValue = value;
        mName = name;
    }

    public int getValue() {
        return mValue;
    }

    public String getName() {
        return mName;
    }

    /**
     * Returns the first entry whose value matches, in declaration order; an unknown value such as
     * 99 yields AUTO.
     */
    public static DialogTypeDebugSetting fromInt(final int value) {
        for (DialogTypeDebugSetting dialogType : values()) {
            if (dialogType.mValue == value) {
                return dialogType;
            }
        }
        return AUTO;
    }

    /**
     * Matching is exact and case-sensitive. A null or unknown name yields AUTO, because equals on
     * null is false for every entry.
     */
    public static DialogTypeDebugSetting fromName(final String debugSetting) {
        for (DialogTypeDebugSetting dialogType : values()) {
            if (dialogType.mName.equals(debugSetting)) {
                return dialogType;
            }
        }
        return AUTO;
    }
}
