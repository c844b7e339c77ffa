/*
 * Forwards each message to LogUtils under the one fixed tag AudioComm, folding the caller's tag
 * into the message text. initialize hands LogUtils the application context taken from whatever
 * context is passed.
 */
package com.velnenor.anytimetalk.voice.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.velnenor.anytimetalk.core.LogUtils;

public class Log {

    private static final String LOG_TAG = "AudioComm";

    public static void initialize(@NonNull Context context) {
        LogUtils.initialize(context.getApplicationContext());
    }

    public static void v(String tag, String message) {
        // For example, v("Player", "start") logs "Player: start" at verbose level under AudioComm;
        // the other levels build their text the same way.
        LogUtils.v(LOG_TAG, tag + ": " + message);
    }

    public static void d(String tag, String message) {
        LogUtils.d(LOG_TAG, tag + ": " + message);
    }

    public static void i(String tag, String message) {
        LogUtils.i(LOG_TAG, tag + ": " + message);
    }

    public static void w(String tag, String message) {
        LogUtils.w(LOG_TAG, tag + ": " + message);
    }

    public static void e(String tag, String message) {
        LogUtils.e(LOG_TAG, tag + ": " + message);
    }

    public static void w(String tag, String message, Throwable throwable) {
        LogUtils.w(LOG_TAG, tag + ": " + message, throwable);
    }

    public static void e(String tag, String message, Throwable throwable) {
        LogUtils.e(LOG_TAG, tag + ": " + message, throwable);
    }
}
