/*
 * Wraps Android runtime permission checks and requests, mostly for RECORD_AUDIO, and shows a
 * dialog explaining the microphone permission. The check-and-request methods return true when the
 * permission is already granted. Otherwise they start a request whose result arrives later through
 * the framework callback for the given request code. requestPermissions asks only for the
 * permissions not yet granted and picks its own request code from a shared counter. Dialog texts
 * come from resources passed through the voice controller's getString.
 */
package com.velnenor.hdl.features.anytimetalk.voice.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v13.app.FragmentCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;

import java.util.ArrayList;

public class PermissionUtil {

    /**
     * Counter shared by all requestPermissions calls and changed only inside the synchronized
     * getNewRequestCode. Because it starts at 1, the first code handed out is 2.
     */
    private static int sRequestCode = 1;

    /**
     * Fills the four text views of the permission dialog layout. The layout is inflated with no
     * parent so that the dialog builder can attach it.
     */
    private static View getPermissionTextView(@NonNull Context context,
                                              @NonNull String followingPermission,
                                              @NonNull String permissionTitle,
                                              @NonNull String permissionAction,
                                              @NonNull String appInfo) {
        View view = View.inflate(context, R.layout.layout_att_request_permission_dialog, null);
        ((TextView) view.findViewById(R.id.following_permission)).setText(followingPermission);
        ((TextView) view.findViewById(R.id.permission_title)).setText(permissionTitle);
        ((TextView) view.findViewById(R.id.permission_action)).setText(permissionAction);
        ((TextView) view.findViewById(R.id.app_ifo)).setText(appInfo);
        return view;
    }

    /**
     * Only explains the permission; it does not request it. Its title formats the app name into a
     * "continue" string, and its single OK button just dismisses the dialog.
     */
    public static void showRecordAudioUsageDescriptionDialog(@NonNull Context context) {
        AnytimeTalkVoiceController controller = (AnytimeTalkVoiceController)
                Feature.get("hdl_feature_anytime_talk_voice", context);
        String appName = getAppString(context, controller, R.string.strings_anytime_talk_title_txt);
        String title = getAppString(context, controller, R.string.strings_permission_dialog_title_continue_txt, appName);
        View view = getPermissionTextView(context,
                getAppString(context, controller, R.string.strings_psv_dialog_content_explaining_how_to_allow_permission_txt),
                getAppString(context, controller, R.string.strings_permission_microphone_title_txt),
                getAppString(context, controller, R.string.strings_permission_microphone_desc_txt),
                getAppString(context, controller, R.string.strings_permission_dialog_message_go_to_settings_txt)
        );
        new MaterialAlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(
                        getAppString(context, controller, R.string.strings_ok_txt),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }
                )
                .create()
                .show();
    }

    /**
     * Loads the resource text locally, then returns whatever controller.getString gives for it.
     */
    private static String getAppString(
            @NonNull Context context,
            @NonNull AnytimeTalkVoiceController controller,
            int resId) {

        return controller.getString(context.getString(resId));
    }

    /**
     * Same as above, but also passes formatArgs to the controller.
     */
    private static String getAppString(
            @NonNull Context context,
            @NonNull AnytimeTalkVoiceController controller,
            int resId, Object... formatArgs) {

        return controller.getString(context.getString(resId), formatArgs);
    }

    public static boolean checkAudioRecPermission(@NonNull Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns false right after starting the request, so the caller must wait for the result
     * callback with this requestCode before recording audio.
     */
    public static boolean checkAndRequestAudioRecPermission(@NonNull Activity activity,
                                                            int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity, new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
            return false;
        }
        return true;
    }

    /**
     * Checks against the fragment's activity but requests through the fragment, so the result is
     * delivered to the fragment. The fragment must be attached so that getActivity returns an
     * activity.
     */
    public static boolean checkAndRequestAudioRecPermission(@NonNull Fragment fragment,
                                                            int requestCode) {
        if (ContextCompat.checkSelfPermission(
                fragment.getActivity(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            FragmentCompat.requestPermissions(
                    fragment, new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
            return false;
        }
        return true;
    }

    /**
     * Returns 0 when every permission is already granted, so no request is made. Otherwise it
     * returns the new code, which is never 0. For example, if only CAMERA of CAMERA and
     * RECORD_AUDIO is missing, just CAMERA is requested.
     */
    public static synchronized int requestPermissions(Fragment fragment, String[] permissions) {
        ArrayList<String> notGrantedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(fragment.getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                notGrantedPermissions.add(permission);
            }
        }
        if (notGrantedPermissions.size() == 0) {
            return 0;
        } else {
            int requestCode = getNewRequestCode();
            FragmentCompat.requestPermissions(fragment,
                    notGrantedPermissions.toArray(new String[notGrantedPermissions.size()]), requestCode);
            return requestCode;
        }
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        // Below Android M, permissions are granted at install time, so no check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Increments the counter and keeps its low 16 bits, skipping 0. For example, 65535 becomes
     * 65536, which masks to 0 and is then replaced by 1. Results therefore stay within 1..65535
     * and never clash with requestPermissions' 0 for "nothing requested".
     */
    private static synchronized int getNewRequestCode() {
        sRequestCode++;
        sRequestCode &= 0xffff;
        if (sRequestCode == 0) {
            sRequestCode = 1;
        }
        return sRequestCode;
    }
}
