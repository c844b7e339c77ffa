/*
 * Hosts a non-cancelable low battery alert for either the accessory or the phone, started with a
 * dialog type and a minimum battery level as intent extras. If either extra is missing, onCreate
 * finishes at once. Otherwise it closes open system dialogs and shows a DialogFragment that
 * carries both values in its arguments. The fragment takes its text from the update controller,
 * and both its button and the back key dismiss it and finish the host activity through
 * onDialogDismiss.
 */
package com.velnenor.hdl.features.fota.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.fota.controller.FotaController;
import com.velnenor.hdl.features.fota.controller.StringResType;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;

/**
 * Dialog used for low battery levels. A device and accessory can trigger the same dialog
 * if their battery level gets under a certain point.
 */
public class FotaLowBatteryDialogActivity extends Activity {

    /**
     * Dialog type for accessory battery level.
     */
    public static final int ACCESSORY_LOW_BATTERY_DIALOG = 0;

    /**
     * Dialog type for device battery level.
     */
    public static final int PHONE_LOW_BATTERY_DIALOG = 1;

    /**
     * Property indicating which dialog type to show.
     */
    public static final String DIALOG_TYPE_EXTRA = "dialog_type";

    /**
     * Property indicating which minimum battery level is required
     * for starting the corresponding operation.
     */
    public static final String MIN_BATTERY_LEVEL_EXTRA = "min_battery_level";

    private static final String DIALOG_TAG = "LowBatteryDialog";

    private static final String DIALOG_TYPE_ARG = "type";

    private static final String MIN_LEVEL_ARG = "min_level";

    /**
     * -1 is the default for both missing extras, so a caller can never use -1 as a real dialog
     * type or level.
     */
    private static final int INVALID_DIALOG_TYPE = -1;

    private static final int INVALID_MIN_LEVEL = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int dialogType = intent.getIntExtra(DIALOG_TYPE_EXTRA, INVALID_DIALOG_TYPE);
        int minBatteryLevel = intent.getIntExtra(MIN_BATTERY_LEVEL_EXTRA, INVALID_MIN_LEVEL);
        setStatusBarColor(Color.TRANSPARENT);
        if (dialogType == INVALID_DIALOG_TYPE || minBatteryLevel == INVALID_MIN_LEVEL) {
            finish();
        } else {
            // ACTION_CLOSE_SYSTEM_DIALOGS asks the system to close open system dialogs such as the
            // notification shade, so the alert is not hidden behind them.
            Intent closeDialogIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialogIntent);
            // On recreation the FragmentManager restores the shown DialogFragment itself; showing
            // it again here would stack a second copy.
            if (savedInstanceState == null) {
                showDialog(dialogType, minBatteryLevel);
            }
        }
    }

    private void showDialog(int dialogType, int minBatteryLevel) {
        LowBatteryLevelDialog dialog =
                LowBatteryLevelDialog.create(dialogType, minBatteryLevel);
        // Not cancelable, so the dialog neither closes on outside touches nor cancels on back; the
        // key listener handles back instead.
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), DIALOG_TAG);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStatusBarColor(int statusbarColor) {
        // setStatusBarColor exists only from Lollipop on, and the window has to draw system bar
        // backgrounds for the colour to take effect; older versions keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams
                    .FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusbarColor);
        }
    }

    /**
     * Called when the dialog is dismissed.
     */
    void onDialogDismiss() {
        // Ends the host activity once its only dialog is gone.
        finish();
    }

    /**
     * Shows Low Battery Dialog according to the dialog type.
     */
    public static class LowBatteryLevelDialog extends DialogFragment {

        /**
         * Creates new Low Battery Dialog with specific dialog type
         * and minimum battery level.
         */
        public static LowBatteryLevelDialog create(int dialogType, int minBatteryLevel) {
            LowBatteryLevelDialog dialog = new LowBatteryLevelDialog();
            Bundle args = new Bundle();
            args.putInt(DIALOG_TYPE_ARG, dialogType);
            args.putInt(MIN_LEVEL_ARG, minBatteryLevel);
            // The values go in the arguments Bundle rather than fields, so they survive recreation
            // of the fragment.
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int dialogType = getArguments().getInt(DIALOG_TYPE_ARG);
            int minLevel = getArguments().getInt(MIN_LEVEL_ARG);

            FotaController controller = (FotaController)
                    Feature.get("hdl_feature_fota", getActivity());

            // Only ACCESSORY_LOW_BATTERY_DIALOG gets a title; PHONE_LOW_BATTERY_DIALOG and any
            // other value get an empty one.
            String title = dialogType == ACCESSORY_LOW_BATTERY_DIALOG ?
                    controller.requestString(StringResType.LOW_BATTERY_DIALOG_TITLE) : "";
            // The message resource serves as a format string with minLevel as its only argument;
            // if it holds one integer placeholder, a minLevel of 20 is printed as 20.
            String message = String.format(
                    controller.requestString(StringResType.LOW_BATTERY_DIALOG_MESSAGE),
                    minLevel);
            String button = controller.requestString(StringResType.LOW_BATTERY_DIALOG_BUTTON);

            DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back dismisses the dialog and finishes the activity; returning true for
                    // every key keeps all other keys from reaching the dialog.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismiss();
                        ((FotaLowBatteryDialogActivity) getActivity()).onDialogDismiss();
                    }
                    // Consume all keys
                    return true;
                }
            };

            DialogInterface.OnClickListener buttonListener =
                    new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dismiss first, then finish the host; the cast assumes only
                    // FotaLowBatteryDialogActivity shows this fragment.
                    dismiss();
                    ((FotaLowBatteryDialogActivity) getActivity()).onDialogDismiss();
                }
            };

            return new MaterialAlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setOnKeyListener(keyListener)
                    .setPositiveButton(button, buttonListener)
                    .create();
        }
    }
}
