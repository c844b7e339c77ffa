/*
 * Static helpers that show the two connection-failure dialogs from any thread by posting to the
 * activity's UI thread. Each helper looks up the ConnectionController and offers a retry action on
 * the positive button. Right after showing the dialog, each clears the recorded failure for its
 * type, so later isResolveFailed checks for that type no longer report it.
 */
package com.velnenor.hostapp.xer10.connection.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.connection.ConnectionController;

public class ConnectionUtils {

    /**
     * "Try again" re-enables the primary connection, and "Not now" only dismisses because its
     * listener is null.
     */
    public static void showPrimaryConnectionErrorDialog(final Activity activity) {
        // Looked up on the calling thread before posting, and captured as final by the runnable
        // and the button listener.
        final ConnectionController connectionController =
            (ConnectionController) Feature.get("hostapp_feature_connection", activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MaterialAlertDialog.Builder(activity)
                    .setTitle(R.string.host_strings_enable_voice_assistant_failure_title_txt)
                    .setMessage(R.string.host_strings_enable_voice_assistant_failure_description_txt)
                    .setPositiveButton(R.string.host_strings_enable_voice_assistant_failure_btn_try_again_txt,
                                       new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialog, int which) {
                                               connectionController.setPrimaryConnectionEnabled(true);
                                           }
                                       })
                    .setNegativeButton(R.string.host_strings_btn_not_now_txt, null)
                    .create().show();
                // Runs right after show(), not on a button press, so the failure is cleared
                // whether the user retries or dismisses.
                connectionController.clearResolveFailed(ConnectionController.ResolveType.ASSISTANT_DISABLED);
            }
        });
    }

    /**
     * "Reconnect" asks the controller to resolve INCOMPLETE_CONNECTION, which is the same request
     * a tap on the incomplete-connection card makes.
     */
    public static void showCompleteConnectionFailureDialog(final Activity activity) {
        final ConnectionController connectionController =
            (ConnectionController) Feature.get("hostapp_feature_connection", activity);
        // The custom body is inflated with a null parent on the calling thread, before the
        // runnable hands it to the dialog.
        final View dialogView = View.inflate(activity, R.layout.layout_connection_failure_dialog, null);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MaterialAlertDialog.Builder(activity)
                    .setTitle(R.string.host_strings_complete_connection_failure_title_txt)
                    .setView(dialogView)
                    .setPositiveButton(R.string.host_strings_btn_reconnect_txt,
                                       new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialog, int which) {
                                               connectionController.notifyRequestResolve(
                                                   ConnectionController.ResolveType.INCOMPLETE_CONNECTION);
                                           }
                                       })
                    .setNegativeButton(R.string.host_strings_btn_not_now_txt, null)
                    .create().show();
                connectionController.clearResolveFailed(ConnectionController.ResolveType.INCOMPLETE_CONNECTION);
            }
        });
    }
}
