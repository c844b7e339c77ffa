package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;

import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;

/**
 * Asks, after signing in to an account that already has a group, whether to set up a group again; OK and cancel reach the activity with this dialog's tag.
 */
public class AnytimeTalkReworkGroupDialog extends AnytimeTalkSimpleDialogBase {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialog.Builder builder = new MaterialAlertDialog.Builder(getActivity())
                .setTitle(getAppString(R.string.strings_att_group_settings_txt))
                .setMessage(getAppString(R.string.strings_att_rework_group_confirm_txt))
                .setPositiveButton(getAppString(R.string.strings_ok_txt), new PositiveButtonListener());
        builder.setNegativeButton(getAppString(R.string.strings_cancel_txt), new NegativeButtonListener());
        return builder.create();
    }
}
