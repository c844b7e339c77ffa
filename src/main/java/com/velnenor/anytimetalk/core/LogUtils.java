/*
 * Logging that is enabled only when the host app's BuildConfig.DEBUG, read once by reflection in
 * initialize, is true. In that case initialize also starts a background thread that writes log
 * entries to a file in the app's external files directory. Each level method writes to logcat and,
 * while that thread is alive, queues the same entry for the file. Until initialize runs, every
 * call logs nothing.
 */
package com.velnenor.anytimetalk.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;

public class LogUtils {
    private static final String LOG_TAG = "AnytimeTalkLogUtils";
    private static final String LOG_FILE_NAME_PREFIX = "com.velnenor.anytimetalk";

    /**
     * Null means initialize has not run yet. The null check in initialize makes setup run only
     * once.
     */
    private static Boolean sAppDebug;

    private static WriteLogFileTask sWriteLogFileTask;
    private static Thread sWriteLogFileTaskThread;

    /**
     * Synchronized so that two concurrent first calls cannot both start a file-writing thread.
     */
    public static synchronized void initialize(@NonNull Context context) {
        if (sAppDebug == null) {
            sAppDebug = getBuildConfigDebugFromApplicationPackage(context);
            if (sAppDebug) {
                File logPath = context.getExternalFilesDir(null);
                // getExternalFilesDir returns null when storage is unavailable. sAppDebug is
                // already set at that point, so logcat output continues but nothing is written to
                // a file.
                if (logPath == null) {
                    Log.w(LOG_TAG, "Failed to get log file path");
                    return;
                }
                String logFileName = WriteLogFileTask.generateLogFileName(LOG_FILE_NAME_PREFIX);
                File logFile = new File(logPath, logFileName);
                Log.d(LOG_TAG, "log file path: " + logFile.getAbsolutePath());
                sWriteLogFileTask = new WriteLogFileTask(context, logFile, LOG_TAG);
                sWriteLogFileTaskThread = new Thread(sWriteLogFileTask, LOG_TAG + "-Log");
                sWriteLogFileTaskThread.start();
            }
        }
    }

    /**
     * Looks up the static DEBUG field of the class named package name plus ".BuildConfig", so
     * getBoolean takes null as its target. Any lookup failure is logged and gives false, which
     * leaves logging off.
     */
    private static boolean getBuildConfigDebugFromApplicationPackage(@NonNull Context context) {
        String packageName = context.getPackageName();
        try {
            Class<?> jClass = Class.forName(packageName + ".BuildConfig");
            Field jField = jClass.getField("DEBUG");
            jField.setAccessible(true);
            return jField.getBoolean(null);
        } catch (ClassNotFoundException | RuntimeException | IllegalAccessException | NoSuchFieldException e) {
            Log.e(LOG_TAG, "Failed to get BuildConfig.DEBUG from " + packageName + " : " + e.toString());
        }
        return false;
    }

    public static void v(@NonNull String tag, @NonNull String message) {
        if (isDebugLogEnable()) {
            Log.v(tag, message);
            writeToFile("V", tag, message, null);
        }
    }

    public static void d(@NonNull String tag, @NonNull String message) {
        if (isDebugLogEnable()) {
            Log.d(tag, message);
            writeToFile("D", tag, message, null);
        }
    }

    public static void i(@NonNull String tag, @NonNull String message) {
        if (isDebugLogEnable()) {
            Log.i(tag, message);
            writeToFile("I", tag, message, null);
        }
    }

    public static void w(@NonNull String tag, @NonNull String message) {
        if (isDebugLogEnable()) {
            Log.w(tag, message);
            writeToFile("W", tag, message, null);
        }
    }

    public static void w(@NonNull String tag, @NonNull String message, @NonNull Throwable throwable) {
        if (isDebugLogEnable()) {
            Log.w(tag, message, throwable);
            writeToFile("W", tag, message, throwable);
        }
    }

    public static void e(@NonNull String tag, @NonNull  String message) {
        if (isDebugLogEnable()) {
            Log.e(tag, message);
            writeToFile("E", tag, message, null);
        }
    }

    public static void e(@NonNull String tag, @NonNull String message, @NonNull Throwable throwable) {
        if (isDebugLogEnable()) {
            Log.e(tag, message, throwable);
            writeToFile("E", tag, message, throwable);
        }
    }

    /**
     * False both before initialize and when the debug flag was false or could not be read.
     */
    public static boolean isDebugLogEnable() {
        return sAppDebug != null && sAppDebug;
    }

    private static void writeToFile(String level, @NonNull String tag, @NonNull String message,
                                    @Nullable Throwable throwable) {
        // Entries are dropped when the file task was never created or its thread has ended.
        if (sWriteLogFileTask != null && sWriteLogFileTaskThread != null
                && sWriteLogFileTaskThread.isAlive()) {
            sWriteLogFileTask.putLogData(level, tag, message, throwable);
        }
    }
}
