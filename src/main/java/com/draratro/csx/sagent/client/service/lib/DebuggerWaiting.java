/*
 * Pauses app start-up until a debugger attaches, but only when the installed package is marked
 * debuggable and the device does not look like an emulator. The debuggable flag comes from the
 * package manager's ApplicationInfo. The emulator check compares build product and hardware names.
 * Lookup failures surface as SAgentException with CLIENT_PACKAGE_NAME_GET_EXCEPTION instead of
 * returning false.
 */
package com.draratro.csx.sagent.client.service.lib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * debuggerを待ち受ける.
 */
abstract class DebuggerWaiting {

    /**
     * logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(DebuggerWaiting.class.getSimpleName());

    /**
     * debuggerを待ち受ける.
     * <p>
     * - Developer Modeを有効にしたApkを、実機で実行した場合のみ<br>
     * - Emulator上で実行した場合、Debug.waitForDebugger()を実行した場合には
     *   デバッガが接続されることがないため無限ループとなるので待機しない.
     * </p>
     * @param context context
     */
    public static void waitForDebuggerIfRequired(final Context context) {

        // The debuggable check runs first and short-circuits, so the emulator test runs only for
        // debuggable builds. A package lookup failure throws here before any waiting.
        if (isApkDebuggable(context) && !isRunningOnEmulator()) {

            // デバッガの接続があるまで、処理を停止する(以降の処理で Debug.isDebuggerConnected() が true になる)
            Debug.waitForDebugger();
        }
    }

    /**
     * アプリが Developer Modeになっているか.
     * @param context context
     * @return developer modeならtrue
     */
    private static boolean isApkDebuggable(final Context context) {
        // A package name the manager cannot resolve is rethrown as SAgentException with the
        // original cause attached.
        try {
            final ApplicationInfo appInfo;
            final PackageManager pm = context.getPackageManager();
            final String packageName = context.getPackageName();

            // A null package manager is treated like a failed lookup, with the same error code.
            if (pm != null) {
                appInfo = pm.getApplicationInfo(packageName, 0);
            } else {
                throw new SAgentException(SAgentErrorCode.CLIENT_PACKAGE_NAME_GET_EXCEPTION);
            }

            // Tests one bit of the flags mask: flags with FLAG_DEBUGGABLE set give a non-zero
            // result and so true; any other flags give 0 and so false.
            final boolean debuggable = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
            LOGGER.debug("isApkDebuggable(): " + debuggable);
            return debuggable;
        } catch (final PackageManager.NameNotFoundException e) {
            throw new SAgentException(SAgentErrorCode.CLIENT_PACKAGE_NAME_GET_EXCEPTION, e);
        }
    }

    /**
     * 実行中の環境がEmulatorかどうか.
     * @return  Eumulatorならばtrue
     */
    private static boolean isRunningOnEmulator() {
        // The product names "sdk" and "google_sdk" and the emulator hardware names "goldfish"
        // and "ranchu" are recognized.
        final boolean isRunningOnEmulator = TextUtils.equals(Build.PRODUCT, "sdk")
                || TextUtils.equals(Build.PRODUCT, "google_sdk")
                || TextUtils.equals(Build.HARDWARE, "goldfish")
                || TextUtils.equals(Build.HARDWARE, "ranchu");
        // A match on any single one of the four names is enough to count as an emulator.
        LOGGER.debug("isRunningOnEmulator(): " + isRunningOnEmulator);
        return isRunningOnEmulator;
    }
}
