/*
 * Builds a dialog that lists personal-data items and, when it is destroyed, may open the privacy
 * policy dialog. newInstance stores a single flag in the fragment arguments. onCreateDialog
 * inflates the list layout, fills its icons and texts and wraps it in a titled dialog with one OK
 * button. onDestroy reads the flag back and, only if it is true, shows a new PrivacyPolicyDialog
 * through the same fragment manager. Create this dialog through newInstance, because
 * showPrivacyPolicyDialogIfNeeded reads the arguments without a null check.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.utils.DialogUtil;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;

public class PersonalDataDialog extends AnytimeTalkSimpleDialogBase {

    /**
     * Argument key for whether the privacy policy dialog should be reopened once this dialog is
     * destroyed.
     */
    private static final String KEY_CALLED_FROM_PRIVACY_DIALOG = "key_called_from_privacy_dialog";

    /**
     * Stores the flag in arguments rather than a field, so the value is kept when the framework
     * recreates the fragment from its arguments.
     */
    public static PersonalDataDialog newInstance(boolean isCalledFromPrivacyDialog) {
        PersonalDataDialog dialog = new PersonalDataDialog();
        Bundle arguments = new Bundle();
        arguments.putBoolean(KEY_CALLED_FROM_PRIVACY_DIALOG, isCalledFromPrivacyDialog);
        dialog.setArguments(arguments);
        return dialog;
    }

    /**
     * The layout is inflated with a null root because the dialog builder attaches it through
     * setView, so no parent exists at inflate time.
     */
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        View view = View.inflate(activity, R.layout.frag_anytime_talk_personal_data_dialog, null);
        setImageDrawable((ImageView) view.findViewById(R.id.nickname_icon),
                R.string.host_personal_data_nickname_icon);
        setImageDrawable((ImageView) view.findViewById(R.id.device_detail_icon),
                R.string.host_personal_data_device_details_icon);

        final String title = getAppString(R.string.strings_welcome_page_personal_data_title_txt);
        ((TextView) view.findViewById(R.id.google_account_name))
                .setText(getAppString(R.string.strings_att_initial_setup_google_account_name_txt));
        ((TextView) view.findViewById(R.id.ip_address_txt))
                .setText(getAppString(R.string.strings_att_initial_setup_ip_address_txt));
        final String ok = getAppString(R.string.strings_ok_txt);
        // The positive button gets a null listener, so pressing OK does nothing beyond whatever
        // the builder does by default.
        return new MaterialAlertDialog.Builder(activity)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(ok, null)
                .create();
    }

    /**
     * The privacy check runs after super.onDestroy, so the follow-up dialog is shown only once
     * this fragment has finished tearing down.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        showPrivacyPolicyDialogIfNeeded();
    }

    /**
     * Uses the fixed tag "privacy_policy_dialog" for the follow-up dialog; with a false flag
     * nothing is shown.
     */
    private void showPrivacyPolicyDialogIfNeeded(){
        boolean isCalledFromPrivacyDialog =
                getArguments().getBoolean(KEY_CALLED_FROM_PRIVACY_DIALOG);
        if (isCalledFromPrivacyDialog) {
            DialogUtil.show(new PrivacyPolicyDialog(),
                    getFragmentManager(),
                    "privacy_policy_dialog");
        }
    }

}
