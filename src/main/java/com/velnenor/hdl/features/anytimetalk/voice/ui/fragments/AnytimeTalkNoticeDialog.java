/*
 * Builds a notice dialog with a title, two text blocks and an OK button, and all of its text comes
 * from getAppString. The beta-version block is hidden when PhoneUtil.isMobileCountryCodeJapan
 * returns true for the activity and shown otherwise. The OK button has no listener of its own.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.utils.PhoneUtil;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;

public class AnytimeTalkNoticeDialog extends AnytimeTalkSimpleDialogBase {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        View contentView = View.inflate(activity, R.layout.layout_notice_anytime_talk_dialog, null);
        String titleText = getAppString(R.string.strings_att_notice_dialog_title_txt);
        TextView betaVersionTextView = (TextView) contentView.findViewById(R.id.notice_beta_version);
        betaVersionTextView.setText(getAppString(R.string.strings_att_guide_initial_setup_beta_version_txt));
        TextView internetConnectionTextView =
                (TextView) contentView.findViewById(R.id.notice_internet_connection);
        internetConnectionTextView.setText(getAppString(R.string.strings_att_guide_internet_connection_desc_txt));
        // Visibility is set in both branches, so the layout's default visibility never decides it.
        if (PhoneUtil.isMobileCountryCodeJapan(activity)) {
            betaVersionTextView.setVisibility(View.GONE);
        } else {
            betaVersionTextView.setVisibility(View.VISIBLE);
        }
        String exitText = getAppString(R.string.strings_ok_txt);

        return new MaterialAlertDialog.Builder(activity)
                .setTitle(titleText)
                .setView(contentView)
                .setPositiveButton(exitText, null)
                .create();
    }
}
