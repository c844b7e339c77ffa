/*
 * Turns PackageManager and ContextCompat permission checks into boolean results.
 */
package jp.co.draratro.agent.client.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

/**
 * パーミッション用util
 */
public class PermissionUtil {

    private PermissionUtil() {
    }

    /**
     * 指定されたパッケージに特定のパーミッションが付与されているかを確認する。
     *
     * @param packageManager {@link PackageManager}
     * @param packageName    パッケージ名
     * @param permissionName パーミッション名
     * @return 付与されていればtrue
     */
    public static boolean isPermissionGrantedForPackage(PackageManager packageManager, String packageName, String permissionName) {
        // An empty package name or a null PackageManager returns false without asking the system.
        if (TextUtils.isEmpty(packageName) || packageManager == null) {
            return false;
        }
        // The argument order is permission first, then package.
        return (packageManager.checkPermission(permissionName, packageName) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean isPermissionGranted(Context context, String permissionName) {
        // Checks the calling app's own permission through its context, not another package's.
        return ContextCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED;
    }
}
