/*
 * newInstance stores the contact name and number list as fragment arguments, which survive
 * recreation, and onCreateDialog rebuilds the list from them. A tap casts the host to
 * AnytimeTalkInviteByAppsActivity and dismisses this dialog. It then passes the whole list, the
 * name and the picked number to showSmsSendDialog, so the full list is at hand to show this
 * chooser again.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkInviteByAppsActivity;
import com.velnenor.hdl.features.anytimetalk.voice.utils.DialogUtil;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;

import java.util.ArrayList;

/**
 * Lets the user pick one of a contact's phone numbers. The chosen number goes to the SMS send
 * confirmation, whose cancel brings this list back.
 */
public class AnytimeTalkPhoneNumberChooseDialog extends AnytimeTalkSimpleDialogBase {
    private static final String PHONE_NUMBER_CHOOSE_DIALOG_TAG = "phone_number_choose_dialog_tag";
    private static final String NAME_EXTRA = "name_extra";
    private static final String NUMBER_LIST_EXTRA = "number_list_extra";

    public static AnytimeTalkPhoneNumberChooseDialog newInstance(String userName,
                                                                 ArrayList<String> phoneNumbers) {
        AnytimeTalkPhoneNumberChooseDialog dialog = new AnytimeTalkPhoneNumberChooseDialog();
        Bundle bundle = new Bundle();
        bundle.putString(NAME_EXTRA, userName);
        bundle.putStringArrayList(NUMBER_LIST_EXTRA, phoneNumbers);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String name = getArguments().getString(NAME_EXTRA);
        final ArrayList<String> numbers = getArguments().getStringArrayList(NUMBER_LIST_EXTRA);

        ListView listView = new ListView(getActivity());
        // Each row shows one number string as given, and a row's position is its index in numbers.
        listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.simple_list_item_1, numbers));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The host must be AnytimeTalkInviteByAppsActivity, or this cast throws
                // ClassCastException.
                AnytimeTalkInviteByAppsActivity activity = (AnytimeTalkInviteByAppsActivity) getActivity();
                // The activity is fetched before dismiss, and the SMS dialog is opened only after
                // this one is dismissed.
                dismiss();
                activity.showSmsSendDialog(numbers, name, numbers.get(position));
            }
        });
        // Only a negative button is set; picking a row is the way forward.
        return new MaterialAlertDialog.Builder(getActivity())
                .setTitle(name)
                .setView(listView)
                .setNegativeButton(getAppString(R.string.strings_cancel_txt), new NegativeButtonListener())
                .create();
    }

    /**
     * Shows the dialog under a fixed tag through DialogUtil.
     */
    public void show(FragmentManager manager) {
        DialogUtil.show(this, manager, PHONE_NUMBER_CHOOSE_DIALOG_TAG);
    }
}
