package com.velnenor.hostapp.xer10.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission helpers. Below API 23 permissions are granted at install, so the check
 * methods report them as granted.
 */
public class PermissionUtil {
    public static final String MUSIC_SERVICE_PERMISSION = "com.sonyericsson.permission.MUSICSERVICE";
    public static final String MUSIC_SERVICE_PERMISSION_PACKAGE = "com.sonyericsson.music";

    /**
     * Last request code issued. Only getNewRequestCode changes it, under the class lock. The first
     * code handed out is 2.
     */
    private static int sRequestCode = 1;

    /**
     * Base set requested by the host. getDeclaredPermissions appends the optional permissions
     * after these.
     */
    private static final String[] HOST_PERMISSIONS = {
            android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.READ_CALENDAR,
            android.Manifest.permission.WRITE_CALENDAR,
            android.Manifest.permission.READ_CONTACTS,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.READ_CALL_LOG,
            android.Manifest.permission.CALL_PHONE,
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.SEND_SMS,
            android.Manifest.permission.READ_SMS,
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * Check all permissions are granted or not
     *
     * @param context     Context
     * @param permissions Permission
     * @return false if denied
     */
    public static boolean hasPermissions(final Context context, final String[] permissions) {
        boolean result = true;
        // An empty array also returns true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            int permissionCheckResult = ContextCompat.checkSelfPermission(context, permission);
            if (PackageManager.PERMISSION_GRANTED != permissionCheckResult) {
                result = false;
                // Stops at the first permission that is not granted.
                break;
            }
        }

        return result;
    }

    /**
     * Check a permission is granted or not
     *
     * @param context    Context
     * @param permission Permission
     * @return false if denied
     */
    public static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int permissionCheckResult = ContextCompat.checkSelfPermission(context, permission);
        return PackageManager.PERMISSION_GRANTED == permissionCheckResult;
    }

    /**
     * Get new request code, kept within 16 bits and never 0.
     */
    private static synchronized int getNewRequestCode() {
        sRequestCode++;
        // This keeps codes in 0..65535. For example, 65535 + 1 masks to 0, which is replaced by 1.
        // 0 is never issued because requestPermissions returns 0 to mean nothing was requested.
        sRequestCode = sRequestCode & 0xffff;
        if (sRequestCode == 0) {
            sRequestCode = 1;
        }
        return sRequestCode;
    }

    /**
     * Shortcut for Activity to request permissions
     *
     * @param activity    target activity
     * @param permissions Expected purview
     * @return RequestCode, 0 if no need request
     */
    public static synchronized int requestPermissions(Activity activity, String[] permissions) {
        ArrayList<String> pnr = new ArrayList<>();
        for (String permission : permissions) {
            int result = ContextCompat.checkSelfPermission(activity, permission);
            if (PackageManager.PERMISSION_GRANTED != result) {
                pnr.add(permission);
            }
        }
        // No code is consumed when every permission is already granted.
        if (pnr.size() == 0) {
            return 0;// no need request
        }
        // Only the permissions still denied are passed on, so the result callback lists only
        // those.
        int requestCode = getNewRequestCode();
        ActivityCompat.requestPermissions(
                activity,
                pnr.toArray(new String[pnr.size()]),
                requestCode);
        return requestCode;
    }

    /**
     * Shortcut for Fragment to request permissions
     *
     * @param fragment    target fragment
     * @param permissions Expected purview
     * @return RequestCode, 0 if no need request
     */
    public static synchronized int requestPermissions(Fragment fragment, String[] permissions) {
        ArrayList<String> pnr = new ArrayList<>();
        for (String permission : permissions) {
            // The fragment must be attached, so that getActivity() returns its activity for the
            // check.
            int result = ContextCompat.checkSelfPermission(fragment.getActivity(), permission);
            if (PackageManager.PERMISSION_GRANTED != result) {
                pnr.add(permission);
            }
        }
        if (pnr.size() == 0) {
            return 0;// no need request
        }
        int requestCode = getNewRequestCode();
        FragmentCompat.requestPermissions(
                fragment,
                pnr.toArray(new String[pnr.size()]),
                requestCode);
        return requestCode;
    }

    /**
     * Check an app has a specific permission or not.
     *
     * @param context        Context
     * @param targetPackage  Target package name to check, null for no check
     * @param targetPermName Permission name to check
     * @return true: exist, false, not found
     */
    public static boolean isExistedPermission(final Context context,
                                              @Nullable final String targetPackage,
                                              @NonNull final String targetPermName) {
        PackageManager pkgManager = context.getPackageManager();
        // This scans every installed package, so its cost grows with the number of installed
        // packages. PackageInfo.permissions holds the permissions a package defines, not the ones
        // it requests.
        List<PackageInfo> packs = pkgManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        for (PackageInfo pinfo : packs) {
            // A null targetPackage matches every package.
            if (targetPackage != null && !targetPackage.equals(pinfo.packageName)) {
                continue;
            }
            // permissions is null for a package that defines none.
            if (pinfo.permissions == null) {
                continue;
            }
            for (PermissionInfo perm : pinfo.permissions) {
                if (targetPermName.equals(perm.name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check whether music application has declared permission.
     *
     * @param context A Context of the application package implementing this interface.
     * @return true - support, false - not exist.
     */
    public static boolean isMusicServicePermissionExisted(final Context context) {
        return isExistedPermission(
                context,
                MUSIC_SERVICE_PERMISSION_PACKAGE,
                MUSIC_SERVICE_PERMISSION);
    }

    /**
     * Return all permissions the host app requests.
     *
     * @param context A Context of the application package implementing this interface.
     * @return permissions
     */
    public static String[] getDeclaredPermissions(final Context context) {
        List<String> permissions = new ArrayList<>();
        for (String p : HOST_PERMISSIONS) {
            permissions.add(p);
        }
        // The music permission is requested only when the music package defines it on this device.
        if (isMusicServicePermissionExisted(context)) {
            permissions.add(MUSIC_SERVICE_PERMISSION);
        }
        // Background location is a separate permission only from API 29 on, so it is added only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions.add("android.permission.ACCESS_BACKGROUND_LOCATION");
        }
        // Order: base list, then the music permission, then background location.
        return permissions.toArray(new String[permissions.size()]);
    }

    /**
     * Get whether you should show UI with rationale for requesting a permission.
     *
     * @param activity Context
     * @param perm     Permission
     * @return true if should
     */
    public static boolean shouldShowRequestPermissionRationale(final Activity activity,
                                                               final String perm) {
        // There is no runtime request dialog below API 23, so no rationale is ever needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
    }

    /**
     * Count the denied permissions for which a rationale should be shown.
     *
     * @param activity Context
     * @param perm     Permission
     * @return count
     */
    public static int shouldShowRequestPermissionRationale(final Activity activity,
                                                           final String[] perm) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0;
        }
        int count = 0;
        for (String permission : perm) {
            int permissionCheckResult = ContextCompat.checkSelfPermission(activity, permission);
            // Granted permissions are skipped, so only denied ones that still warrant a rationale
            // are counted.
            if (PackageManager.PERMISSION_GRANTED != permissionCheckResult &&
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                count++;
            }
        }
        return count;
    }


    /**
     * Goto App info Page
     *
     * @param context Context
     */
    public static void gotoAppInfo(final Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI selects this app's own details page in Settings.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

}
