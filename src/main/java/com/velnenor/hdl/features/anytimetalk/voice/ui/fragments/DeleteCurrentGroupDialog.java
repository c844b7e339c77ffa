/*
 * Builds a two-button MaterialAlertDialog from app strings, putting the base class's
 * PositiveButtonListener on OK and its NegativeButtonListener on cancel.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;

import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;

/**
 * Asks before leaving the current group to create or join another one; OK reaches the activity as onDialogOk(tag).
 */
public class DeleteCurrentGroupDialog extends AnytimeTalkSimpleDialogBase {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title is the group settings text and the message is the delete confirmation, both
        // read through getAppString.
        MaterialAlertDialog.Builder builder = new MaterialAlertDialog.Builder(getActivity())
                .setTitle(getAppString(R.string.strings_att_group_settings_txt))
                .setMessage(getAppString(R.string.strings_att_delete_group_confirm_txt))
                .setPositiveButton(getAppString(R.string.strings_ok_txt), new PositiveButtonListener());
        builder.setNegativeButton(getAppString(R.string.strings_cancel_txt), new NegativeButtonListener());
        return builder.create();
    }
}
