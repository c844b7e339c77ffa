/*
 * Stand-in for the headset maker's VM-upgrade library (com.calterex.vmupgradelibrary), which is
 * not published on any package registry. Written from this app's callers only.
 */
package com.calterex.vmupgradelibrary.codes;

/**
 * Step of a firmware upgrade from which the device resumes; the ordinal is its value on the wire.
 */
public enum ResumePoints {
    DATA_TRANSFER,
    VALIDATION,
    TRANSFER_COMPLETE,
    IN_PROGRESS,
    COMMIT;

    /**
     * @return the resume point with this value, or null if there is none.
     */
    public static ResumePoints valueOf(int value) {
        ResumePoints[] values = values();
        return value >= 0 && value < values.length ? values[value] : null;
    }
}
