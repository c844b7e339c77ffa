package com.draratro.csx.sagent.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.draratro.csx.sagent.common.util.common.StringUtil;

public final class PackageUtils {

    private PackageUtils() {
    }

    /**
     * Returns version name of an arbitrary Android application package.
     *
     * @param context     Android {@link Context}.
     * @param packageName An arbitrary package name.
     * @return The versionName of the Android package named {@code packageName}. An empty string if the context
     * is null, the package name is empty or no such package exists.
     */
    public static String getVersionName(final Context context, final String packageName) {
        if (context == null) {
            return "";
        }
        if (StringUtil.isEmpty(packageName)) {
            return "";
        }

        PackageManager packageManager = context.getPackageManager();

        // Stays empty when the package is not found; any other exception propagates.
        String name = "";
        try {
            // Flags 0 request only basic package info, which is enough for versionName.
            name = packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // package not installed: keep the empty string
        }
        return name;
    }
}
