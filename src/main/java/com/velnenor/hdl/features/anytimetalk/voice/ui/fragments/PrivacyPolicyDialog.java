/*
 * Builds an OK-only dialog whose body is a padded TextView holding the privacy policy description,
 * with the personal data words inside it turned into a link by PersonalDataUtil.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.utils.PersonalDataUtil;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;

/**
 * Privacy policy of AnytimeTalk. The personal data words in it link to the personal data list,
 * which brings this dialog back when it closes.
 */
public class PrivacyPolicyDialog extends AnytimeTalkSimpleDialogBase {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        String linkText = getAppString(R.string.strings_welcome_page_personal_data_txt);
        TextView message = new TextView(activity);
        // Converts 24 dp to pixels; for example, density 2.0 gives 48 px on the sides, 24 px on
        // top and none at the bottom.
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding / 2, padding, 0);
        message.setText(getAppString(R.string.strings_att_privacy_policy_desc_txt, linkText));
        // Runs after setText, so the helper receives the view that already holds the full
        // description with linkText inside it; this fragment is passed along as well.
        PersonalDataUtil.setAnytimeTalkPersonalDataLink(activity, message, linkText, this);
        return new MaterialAlertDialog.Builder(activity)
                .setTitle(getAppString(R.string.strings_option_about_privacy_policy_txt))
                .setView(message)
                .setPositiveButton(getAppString(R.string.strings_ok_txt), new PositiveButtonListener())
                .create();
    }
}
