/*
 * Sends core log messages through LogUtils under one shared tag, putting the caller's tag and "#"
 * in front of each message. For example, tag "GuestIdManager" and message "x" become
 * "GuestIdManager#x" under "AnytimeTalkCore".
 */
package com.velnenor.anytimetalk.core;

import android.support.annotation.NonNull;

public class LogCore {
    private static final String LOG_TAG = "AnytimeTalkCore";

    public static void d(@NonNull String tag, @NonNull String message) {
        // Checking first means the combined string is not built when debug logging is off. The w
        // and e methods build it and leave the check to LogUtils.
        if (isDebugLogEnable()) {
            LogUtils.d(LOG_TAG, tag + "#" + message);
        }
    }

    public static void w(@NonNull String tag, @NonNull String message) {
        LogUtils.w(LOG_TAG, tag + "#" + message);
    }

    public static void w(@NonNull String tag, @NonNull String message, @NonNull Throwable throwable) {
        LogUtils.w(LOG_TAG, tag + "#" + message, throwable);
    }

    public static void e(@NonNull String tag, @NonNull  String message) {
        LogUtils.e(LOG_TAG, tag + "#" + message);
    }

    public static void e(@NonNull String tag, @NonNull String message, @NonNull Throwable throwable) {
        LogUtils.e(LOG_TAG, tag + "#" + message, throwable);
    }

    public static boolean isDebugLogEnable() {
        return LogUtils.isDebugLogEnable();
    }
}
