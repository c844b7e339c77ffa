/*
 * Lets the user invite a guest by sending invitation links over SMS. showAppChooserDialog stores
 * the group and guest ids, and the contact picked later comes back through onActivityResult. The
 * contact's phone numbers lead either to a number-choice dialog or to a send-confirmation dialog.
 * createMessagingUrl asks the voice controller for per-device links while a waiting dialog shows,
 * then builds three SMS texts and sends each part with its own PendingIntent broadcast. A receiver
 * records each part's outcome in the static SmsResult table and, once all parts report, shows a
 * success toast or resends the failed parts once.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.view.MenuItem;
import android.widget.Toast;

import com.velnenor.anytimetalk.voice.app.UrlEventCallback;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkAppChooseDialog;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkInviteByAppsFragment;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkPhoneNumberChooseDialog;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkSimpleDialogBase;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkSmsSendConfirmDialog;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.WaitingMessageDialogCreator;
import com.velnenor.hdl.features.anytimetalk.voice.utils.BarcodeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * This screen is for sharing an invitation link to the guest.
 */
public class AnytimeTalkInviteByAppsActivity extends AppCompatActivity
        implements AnytimeTalkSimpleDialogBase.Callback {
    private static final Class<AnytimeTalkInviteByAppsActivity> LOG_TAG = AnytimeTalkInviteByAppsActivity.class;

    /**
     * onActivityResult handles results only when they carry this request code.
     */
    public static final int REQUEST_CODE = 0;

    /**
     * Action of the broadcast fired by each sent part's PendingIntent; the receiver registered in
     * onCreate filters on it.
     */
    public static final String SMS_SEND_RESULT_ACTION = "sms_send_result_action";
    public static final String MESSAGE_INDEX_KEY = "message_index_key";
    private static final String IS_RETRY_KEY = "is_retry_key";
    public static final String PHONE_NUMBER_KEY = "phone_number_key";

    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;

    private Dialog mWaitingMessageDialog;
    /**
     * Set by showAppChooserDialog and read by createMessagingUrl; until the chooser has been shown
     * it stays null and mRequestGuestId stays 0.
     */
    private String mGroupId;
    private int mRequestGuestId;
    /**
     * Texts of the latest first send, stored by createSmsMessage; the receiver maps failed result
     * indices back into this list.
     */
    private ArrayList<String> mMessageList;

    private BroadcastReceiver mSmsSendResultBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Index of the part this broadcast reports on; missing extras fall back to index 0.
            int messageIndex = intent.getIntExtra(MESSAGE_INDEX_KEY, 0);
            // The sender's result code is RESULT_OK for a sent part, and any other code counts as
            // a failure.
            if (getResultCode() == Activity.RESULT_OK) {
                SmsResult.setResult(messageIndex, SmsResult.RESULT_OK);
            } else {
                SmsResult.setResult(messageIndex, SmsResult.RESULT_NG);
            }

            // Nothing is shown until every part has reported. For example, with three parts and
            // results OK, NG, pending the status is NOT_COMPLETE. When the last part reports OK
            // the status becomes NG and only part 1 is resent.
            switch (SmsResult.checkResult()) {
                case SmsResult.RESULT_OK:
                    Toast.makeText(context,
                            getAppString(R.string.strings_att_invitation_sent_success_txt),
                            Toast.LENGTH_LONG)
                            .show();
                    break;

                case SmsResult.RESULT_NG:
                    // Read from the broadcast of the part that completed the batch; every part of
                    // one send carries the same flag.
                    boolean isReTry = intent.getBooleanExtra(IS_RETRY_KEY, false);

                    if (isReTry) {
                        Toast.makeText(context,
                                getAppString(R.string.strings_att_invitation_sent_failed_txt),
                                Toast.LENGTH_LONG)
                                .show();
                    } else {
                        String destinationAddress = intent.getStringExtra(PHONE_NUMBER_KEY);
                        ArrayList<String> retryMessageList = new ArrayList<>();
                        // Result positions line up with mMessageList because the first send built
                        // both from the same list.
                        ArrayList<Integer> mResultList = SmsResult.getResult();

                        for (int i = 0; i < mResultList.size(); i++) {
                            if (mResultList.get(i) == SmsResult.RESULT_NG) {
                                retryMessageList.add(mMessageList.get(i));
                            }
                        }

                        // Sent with the retry flag set, so if a resent part fails again the
                        // failure toast shows instead of another retry.
                        sendSmsTextMessage(destinationAddress, retryMessageList, true);
                    }

                    break;

                case SmsResult.RESULT_NOT_COMPLETE:
                    // Not yet received result of messages.
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SMS_SEND_RESULT_ACTION);
        // Only senders holding SEND_SMS can deliver to this receiver. It lives from onCreate to
        // onDestroy, so results arriving after destruction are not handled.
        registerReceiver(mSmsSendResultBroadcastReceiver, intentFilter,
                android.Manifest.permission.SEND_SMS, null);

        setContentView(R.layout.activity_anytime_talk_invite_by_apps);

        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController) Feature.get(
                "hdl_feature_anytime_talk_voice", this);

        Toolbar toolbar = (Toolbar) findViewById(com.velnenor.hdl.uicomponents.R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title is set only when an action bar is present.
            setTitle(getAppText(R.string.strings_att_btn_share_txt));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mSmsSendResultBroadcastReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @UiThread
    public void showAppChooserDialog(String groupId, int requestGuestId, long expirationMilliseconds) {
        // Any earlier chooser with the same tag is removed in the same transaction, so no more
        // than one such dialog is left on screen.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment previousDialog = getFragmentManager().findFragmentByTag("invite_by_apps_dialog");
        if (previousDialog != null) {
            transaction.remove(previousDialog);
        }
        // Back-stack entry lets Back dismiss the dialog by popping the transaction.
        transaction.addToBackStack(null);

        AnytimeTalkAppChooseDialog dialog = AnytimeTalkAppChooseDialog.newInstance(groupId, requestGuestId,
                expirationMilliseconds);
        dialog.show(transaction, "invite_by_apps_dialog");
        // Kept for createMessagingUrl, which builds the invitation link for this group and guest.
        mGroupId = groupId;
        mRequestGuestId = requestGuestId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            // Queries the picked contact's URI; a null cursor ends the flow with the not-found
            // toast.
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                showPhoneNumberNotFoundToast();
                return;
            }

            String userName = null;
            ArrayList<String> result = new ArrayList<>();
            try {
                // Only the first row of the picked contact is read, and its id is used to look up
                // all of that contact's numbers.
                if (cursor.moveToFirst()) {
                    String userId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    userName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    Cursor phoneCursor = getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{userId},
                            null);
                    if (phoneCursor != null) {
                        try {
                            if (phoneCursor.moveToFirst()) {
                                // Collects every phone row for the contact in order, duplicates
                                // included.
                                do {
                                    String phoneNumber = phoneCursor.getString(
                                            phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    result.add(phoneNumber);
                                } while (phoneCursor.moveToNext());
                            }
                        } finally {
                            phoneCursor.close();
                        }
                    } else {
                        showPhoneNumberNotFoundToast();
                        // Returning here still runs the outer finally, so the contact cursor is
                        // closed.
                        return;
                    }
                }
            } finally {
                cursor.close();
            }

            // An empty contact cursor or a contact without numbers both lead to the not-found
            // toast.
            if (result.size() > 0) {
                showSmsDialog(userName, result);
            } else {
                showPhoneNumberNotFoundToast();
            }
        } else if (requestCode == REQUEST_CODE && resultCode != RESULT_CANCELED) {
            showPhoneNumberNotFoundToast();
        }
    }

    @Override
    public void onDialogOk(String tag) {
        // Do nothing here.
    }

    @Override
    public void onDialogCancel(String tag) {
        // Do nothing here.
    }

    /**
     * Confirmation dialog for sending to one number; showSmsDialog passes a null message list.
     */
    public void showSmsSendDialog(ArrayList<String> messageList,
                                  String userName,
                                  String phoneNumber) {
        AnytimeTalkSmsSendConfirmDialog dialog = AnytimeTalkSmsSendConfirmDialog.newInstance(messageList,
                userName,
                phoneNumber);
        dialog.show(getFragmentManager());
    }

    public void showPhoneNumberChooseDialog(String userName,
                                            ArrayList<String> phoneNumberList) {
        AnytimeTalkPhoneNumberChooseDialog dialog = AnytimeTalkPhoneNumberChooseDialog.newInstance(userName,
                phoneNumberList);
        dialog.show(getFragmentManager());
    }

    public void createMessagingUrl(final String destinationAddress) {
        final String domain = getAppString(R.string.anytime_talk_att_oobe_dynamic_link_domain);
        // Query value added to the link, taken from BarcodeUtil using this activity and the
        // controller.
        final String hash = BarcodeUtil.getQueryKeyValue(this, mAnytimeTalkVoiceController);
        // The waiting dialog stays up until one of the callback branches dismisses it.
        mWaitingMessageDialog = WaitingMessageDialogCreator.create(this,
                getAppString(R.string.strings_att_preparings_intitation_txt));
        mWaitingMessageDialog.show();
        UrlEventCallback callback = new UrlEventCallback() {
            @Override
            public void onSuccess(@NonNull ResultType resultType, @NonNull Uri uri) {
                mWaitingMessageDialog.dismiss();
            }

            @Override
            public void onSuccess(@NonNull ResultType resultType, @NonNull final Map<String, Uri> uriMap) {
                // Success with a URI map closes the waiting dialog, refreshes the guest list, then
                // sends the SMS on the UI thread. The sending step touches SmsManager and the
                // shared SmsResult table, which the receiver also uses.
                mWaitingMessageDialog.dismiss();
                updateListFragment();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendSmsTextMessage(destinationAddress, createSmsMessage(uriMap), false);
                    }
                });
            }

            @Override
            public void onError(@NonNull ResultType resultType) {
                mWaitingMessageDialog.dismiss();
                // Uses the application context for the error toast.
                Toast.makeText(getApplicationContext(),
                        getAppString(R.string.strings_att_oobe_invitation_url_error_txt),
                        Toast.LENGTH_LONG).show();
            }
        };

        // Supported package names come from a resource array and are passed along with the link
        // request.
        List<String> packageNames = Arrays.asList(getResources()
                .getStringArray(R.array.invitation_supported_package_names));
        // Links expire after three days, that is 259,200,000 milliseconds.
        long expirationMilliseconds = TimeUnit.DAYS.toMillis(3);
        mAnytimeTalkVoiceController.createMessagingUrl(domain, hash, mGroupId, mRequestGuestId,
                packageNames, expirationMilliseconds, callback);
    }

    private void sendSmsTextMessage(String destinationAddress,
                                    ArrayList<String> messageList,
                                    boolean isReTry) {

        SmsManager smsManager = SmsManager.getDefault();

        // Each list entry goes out as a separate text message, with a PendingIntent that carries
        // its index.
        for (int i = 0; i < messageList.size(); i++) {
            PendingIntent pendingIntent = createPendingIntent(destinationAddress, i, isReTry);
            smsManager.sendTextMessage(destinationAddress, null, messageList.get(i), pendingIntent, null);
        }

        // Resets the shared table to one NOT_COMPLETE slot per sent part; a retry shrinks it to
        // the number of resent parts.
        SmsResult.initializeSmsResult(messageList.size());
    }

    private PendingIntent createPendingIntent(String destinationAddress,
                                              int messageIndex,
                                              boolean isReTry) {
        Intent sendResult = new Intent(SMS_SEND_RESULT_ACTION);
        // Limiting the broadcast to this app's package keeps other apps from receiving the send
        // result.
        sendResult.setPackage(getPackageName());
        sendResult.putExtra(MESSAGE_INDEX_KEY, messageIndex);
        sendResult.putExtra(PHONE_NUMBER_KEY, destinationAddress);
        sendResult.putExtra(IS_RETRY_KEY, isReTry);
        // Using the message index as request code gives each part a distinct PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same index. On a
        // retry, indices count from 0 within the retry list.
        return PendingIntent.getBroadcast(AnytimeTalkInviteByAppsActivity.this,
                messageIndex, sendResult, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void showSmsDialog(String userName, ArrayList<String> phoneNumbers) {
        // Several numbers open the choice dialog and exactly one opens send confirmation; an empty
        // list does nothing, though callers pass at least one number.
        if (phoneNumbers.size() > 1) {
            showPhoneNumberChooseDialog(userName, phoneNumbers);
        } else if (phoneNumbers.size() == 1) {
            showSmsSendDialog(null, userName, phoneNumbers.get(0));
        }
    }

    /**
     * update invitation list fragment.
     * After the user did invite the guest, the fragment needs to update the info of
     * guest.
     */
    private void updateListFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            // The fragment in this container is refreshed only when it is the invitation list
            // fragment.
            Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_settings);
            if (fragment != null && fragment instanceof AnytimeTalkInviteByAppsFragment) {
                ((AnytimeTalkInviteByAppsFragment) fragment).updateGuestItemsAndSummary();
            }
        }
    }

    private String getAppString(int resId, Object... formatArgs) {
        return mAnytimeTalkVoiceController.getString(getString(resId), formatArgs);
    }

    private CharSequence getAppText(int resId) {
        return mAnytimeTalkVoiceController.getText(getString(resId));
    }

    /**
     * Builds three texts in order: the short invitation, then one link line for each of the two
     * device packages. Each link is looked up in uriMap under that package's name string.
     */
    private ArrayList<String> createSmsMessage(Map<String, Uri> uriMap) {
        ArrayList<String> messageList = new ArrayList<>();

        String shortMessage = getAppString(R.string.strings_att_invitation_message_short_txt);
        messageList.add(shortMessage);

        String packageXea20 = getAppString(R.string.strings_att_invitation_link_per_device_txt,
                getString(R.string.invitation_app_xperia_ear_duo));
        messageList.add(packageXea20 + System.lineSeparator() + uriMap.get(getString(R.string.package_xea20)));

        String packageXea10 = getAppString(R.string.strings_att_invitation_link_per_device_txt,
                getString(R.string.invitation_app_xperia_ear));
        messageList.add(packageXea10 + System.lineSeparator() + uriMap.get(getString(R.string.package_xea10)));

        // Stored so a later failure broadcast can find the text of each failed index.
        mMessageList = messageList;

        return messageList;
    }

    private void showPhoneNumberNotFoundToast() {
        String message = getAppString(R.string.strings_att_invitation_phone_num_not_found_txt);
        Toast.makeText(AnytimeTalkInviteByAppsActivity.this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Static result table shared by all instances, tracking one batch at a time; each new send
     * replaces the previous batch.
     */
    private static class SmsResult {
        private static final int RESULT_OK = 1;
        private static final int RESULT_NG = -1;
        private static final int RESULT_NOT_COMPLETE = 0;

        private static ArrayList<Integer> mResultList;

        private static void initializeSmsResult(int capacity) {
            mResultList = new ArrayList<>();
            for (int i = 0; i < capacity; i++) {
                mResultList.add(i, RESULT_NOT_COMPLETE);
            }
        }

        private static void setResult(int index, int number) {
            if (mResultList != null) {
                // Ignored before the first send; the index must be below the size set by the
                // latest initializeSmsResult.
                mResultList.set(index, number);
            }
        }

        private static ArrayList<Integer> getResult() {
            return mResultList;
        }

        /**
         * Reports NOT_COMPLETE while any slot is still pending, otherwise NG if any slot failed,
         * else OK. For example, [1,1,1] gives OK, [1,-1,1] gives NG, and [1,0,-1] gives
         * NOT_COMPLETE. An empty list gives OK.
         */
        private static int checkResult() {
            if (mResultList == null) {
                return RESULT_NOT_COMPLETE;
            }
            if (!mResultList.contains(RESULT_NOT_COMPLETE)) {
                if (!mResultList.contains(RESULT_NG)) {
                    return RESULT_OK;
                }
                return RESULT_NG;
            }
            return RESULT_NOT_COMPLETE;
        }
    }
}
