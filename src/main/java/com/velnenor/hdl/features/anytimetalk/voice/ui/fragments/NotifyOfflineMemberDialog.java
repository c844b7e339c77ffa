/*
 * Builds the confirmation dialog shown before offline members are messaged: a title, a question,
 * and OK and Cancel buttons whose clicks go to the listener classes inherited from the base
 * dialog.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;

import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;

/**
 * Asks before sending a message to the offline members; OK reaches the activity as onDialogOk(tag).
 */
public class NotifyOfflineMemberDialog extends AnytimeTalkSimpleDialogBase {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialog.Builder builder = new MaterialAlertDialog.Builder(getActivity())
                .setTitle(getAppString(R.string.strings_att_invite_offline_member_txt))
                .setMessage(getAppString(R.string.strings_att_notify_offline_member_confirm_txt))
                .setPositiveButton(getAppString(R.string.strings_ok_txt), new PositiveButtonListener());
        // Every text comes from getAppString when the dialog is built, so the strings are looked
        // up again whenever the fragment recreates its dialog.
        builder.setNegativeButton(getAppString(R.string.strings_cancel_txt), new NegativeButtonListener());
        return builder.create();
    }
}
