/*
 * Builds a single-button MaterialAlertDialog from app strings, with the base class's
 * PositiveButtonListener on its OK button.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;

import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;

/**
 * Tells what AnytimeTalk is; OK closes it.
 */
public class AboutAnytimeTalkDialog extends AnytimeTalkSimpleDialogBase {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialog.Builder builder = new MaterialAlertDialog.Builder(getActivity())
                .setTitle(getAppString(R.string.strings_att_settings_about_txt))
                .setMessage(getAppString(R.string.strings_att_guide_what_is_anytime_talk_txt))
                .setPositiveButton(getAppString(R.string.strings_ok_txt), new PositiveButtonListener());
        // A new dialog is built each time the fragment creates its dialog, so the texts follow the
        // current app strings.
        return builder.create();
    }
}
