/*
 * Asks the user to confirm sending an invitation by SMS to one number, and hands the actual work
 * back to the hosting invite activity. newInstance stores the name, the number and an optional
 * list of numbers in the arguments, and onCreateDialog and dismiss read them back from there. OK
 * asks the activity to build a messaging link for the number. Cancel calls dismiss, and the
 * dismiss override reopens the activity's phone number chooser with the stored list whenever one
 * was supplied.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkInviteByAppsActivity;
import com.velnenor.hdl.features.anytimetalk.voice.utils.DialogUtil;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;

import java.util.ArrayList;

/**
 * Through the simple base, onAttach casts the host to Callback, and getParentActivity casts it to
 * AnytimeTalkInviteByAppsActivity, so the host must be both.
 */
public class AnytimeTalkSmsSendConfirmDialog extends AnytimeTalkSimpleDialogBase {
    private static final Class<AnytimeTalkSmsSendConfirmDialog> LOG_TAG = AnytimeTalkSmsSendConfirmDialog.class;
    private static final String SMS_SEND_DIALOG_TAG = "sms_send_dialog_tag";
    private static final String NUMBER_LIST_EXTRA = "number_list_extra";
    private static final String NAME_EXTRA = "name_extra";
    private static final String NUMBER_EXTRA = "number_extra";

    public static AnytimeTalkSmsSendConfirmDialog newInstance(@Nullable ArrayList<String> numberList,
                                                              String name, String number) {
        AnytimeTalkSmsSendConfirmDialog dialog = new AnytimeTalkSmsSendConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putString(NAME_EXTRA, name);
        bundle.putString(NUMBER_EXTRA, number);
        // A null list is allowed and means dismiss shows no chooser afterwards.
        bundle.putStringArrayList(NUMBER_LIST_EXTRA, numberList);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final String name = getArguments().getString(NAME_EXTRA);
        final String number = getArguments().getString(NUMBER_EXTRA);

        MaterialAlertDialog.Builder builder = new MaterialAlertDialog.Builder(getActivity());
        builder.setTitle(getAppString(R.string.strings_att_send_invitation_txt));
        // The confirmation text is formatted with the contact name taken from the arguments.
        builder.setMessage(getAppString(R.string.strings_att_invitation_send_confirm_txt, name));
        builder.setPositiveButton(getAppString(R.string.strings_ok_txt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getParentActivity().createMessagingUrl(number);
            }
        });
        builder.setNegativeButton(getAppString(R.string.strings_cancel_txt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        return builder.create();
    }

    @Override
    public void dismiss() {
        // The arguments still hold the values set in newInstance after super.dismiss(), so the
        // list can be read here; a null list skips the chooser.
        super.dismiss();
        ArrayList<String> numberList = getArguments().getStringArrayList(NUMBER_LIST_EXTRA);
        if (numberList != null) {
            String name = getArguments().getString(NAME_EXTRA);
            getParentActivity().showPhoneNumberChooseDialog(name, numberList);
        }
    }

    public void show(final FragmentManager manager) {
        DialogUtil.show(this, manager, SMS_SEND_DIALOG_TAG);
    }

    private AnytimeTalkInviteByAppsActivity getParentActivity() {
        return (AnytimeTalkInviteByAppsActivity) super.getActivity();
    }
}
