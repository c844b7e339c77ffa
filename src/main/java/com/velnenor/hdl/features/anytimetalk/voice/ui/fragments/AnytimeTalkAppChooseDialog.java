/*
 * Shows a dialog listing apps that can send plain text, and sends a guest invitation through the
 * one the user taps. On creation, listTargetApps asks the package manager for ACTION_SEND text
 * handlers and drops any package whose signing certificate does not match a pinned SHA-256 hash.
 * It sorts the rest into mail, social, other or default SMS by resource package lists and fills
 * the adapter. Tapping the SMS entry requests contact and SMS permissions and opens the contact
 * picker on the host activity. Any other entry asks the controller for invitation URLs behind a
 * waiting dialog, and on success builds the message from the returned URI map and starts the
 * chosen app.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.anytimetalk.voice.app.UrlEventCallback;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkInviteByAppsActivity;
import com.velnenor.hdl.features.anytimetalk.voice.utils.BarcodeUtil;
import com.velnenor.hdl.features.anytimetalk.voice.utils.PermissionUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Arguments arrive only through newInstance and are read back in onCreate; item taps on the app
 * list are handled by this fragment itself.
 */
public class AnytimeTalkAppChooseDialog extends AnytimeTalkDialogFragmentBase
        implements AdapterView.OnItemClickListener {
    private static final Class<AnytimeTalkAppChooseDialog> LOG_TAG = AnytimeTalkAppChooseDialog.class;
    /**
     * Placed between paragraphs of the composed invitation; two in a row make a blank line.
     */
    private static final String BR = System.lineSeparator();
    private static final String KEY_GROUP_ID = "key_group_id";
    private static final String KEY_REQUEST_GUEST_ID = "key_request_guest_id";
    private static final String KEY_URL_VALIDITY_TERM_MS = "key_url_validity_term_ms";
    private static final String MIME_TYPE_TEXT_PLAIN = "text/plain";
    /**
     * Applied in onActivityCreated; for example a 1080 px wide screen gives (int)(1080 * 0.867) =
     * 936 px of dialog width.
     */
    private static final float DIALOG_WIDTH_RATIO = 0.867f;
    /**
     * Used both to join sentences of the invitation text and as the character stripped out of
     * certificate hashes before they are stored or compared.
     */
    private static final String HALF_SPACE = " ";

    /**
     * Requested together in onItemClick for the SMS entry; the contact picker opens only once
     * PermissionUtil reports the returned permissions as held.
     */
    private static final String[] SEND_SMS_PERMISSIONS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Chooses the behaviour for a tapped entry: SHORT_MESSAGE goes to the contact picker,
     * SOCIAL_NETWORKING and MAIL get the full multi-paragraph text, SHORT_MESSAGE and OTHER get
     * just one link, and MAIL and OTHER also get a subject.
     */
    private enum AppType {
        SHORT_MESSAGE, SOCIAL_NETWORKING, MAIL, OTHER
    }

    // Packages listed here are only offered if their signing certificate hash matches.
    private class AppCertificationWhiteLists {
        /**
         * A SHA-256 digest is 32 bytes, and at two hex digits per byte that is 64 characters.
         */
        private final int HASH_LENGTH = 64;
        /**
         * Maps package name to its expected hash with spaces already removed.
         */
        private final Map<String, String> mWhiteListMap = new HashMap<>();

        /**
         * An inner class rather than static because getString needs the fragment's resources, so
         * it can only be built while the fragment is attached; listTargetApps builds a new one on
         * every call.
         */
        AppCertificationWhiteLists() {
            add(getString(R.string.package_gmail),
                    "F0FD6C5B410F25CB25C3B53346C8972FAE30F8EE7411DF910480AD6B2D60DB83");
            add(getString(R.string.package_line),
                    "E682FE0BCD60907DFED515E0B8A4DE03AA1C281D111A07833986602B6098AFD2");
            add(getString(R.string.package_facebook),
                    "E3F9E1E0CF99D0E56A055BA65E241B3399F7CEA524326B0CDD6EC1327ED0FDC1");
            add(getString(R.string.package_whatsapp),
                    "3987D043D10AEFAF5A8710B3671418FE57E0E19B653C9DF82558FEB5FFCE5D44");
        }

        /**
         * Returns false and leaves the map unchanged for a null argument or a hash that is not 64
         * characters once spaces are removed. A second add for the same package replaces the
         * earlier hash.
         */
        public boolean add(String packageName, String certificationHash) {
            if (packageName == null) return false;
            if (certificationHash == null) return false;
            String replacedHash = certificationHash.replaceAll(HALF_SPACE, "");
            if (replacedHash.length() != HASH_LENGTH) return false;
            mWhiteListMap.put(packageName, replacedHash);
            return true;
        }

        /**
         * Packages with no entry always pass; a listed package passes only if its installed
         * signature hashes to the stored value.
         */
        private boolean checkTargetPackageCertification(Context context, String packageName) {
            String getHash = mWhiteListMap.get(packageName);
            if (getHash == null) {
                return true;
            }
            return PackageCertification.checkTargetPackageCertification(
                    context, packageName, getHash);
        }
    }

    private static class PackageCertification {
        /**
         * A computed hash of null (package not found, or not exactly one signer) never equals the
         * stored string, so such packages fail.
         */
        private static boolean checkTargetPackageCertification(Context context,
                                                               String packageName,
                                                               String certificationHash) {
            if (certificationHash == null) return false;
            return certificationHash.replaceAll(HALF_SPACE, "").equals(hash(context, packageName));
        }

        /**
         * Returns the uppercase hex SHA-256 of the single signing certificate, or null when the
         * package is not found or has other than one signature.
         */
        private static String hash(Context context, String packageName) {
            if (packageName == null) return null;

            try {
                PackageInfo packageInfo =
                        context.getPackageManager().getPackageInfo(packageName,
                                PackageManager.GET_SIGNATURES);

                Signature[] signatures = packageInfo.signatures;
                // Packages with several signatures are rejected instead of having one picked.
                if (signatures.length != 1) {
                    HostAppLog.w(LOG_TAG, "get invalid signature. target is " + packageName);
                    return null;
                }
                return byteToHex(computeSha256(signatures[0].toByteArray()));
            } catch (PackageManager.NameNotFoundException e) {
                HostAppLog.w(LOG_TAG, "catch exception", e);
                return null;
            }
        }

        /**
         * Yields null if the algorithm is unavailable, which byteToHex passes through as null.
         */
        private static byte[] computeSha256(byte[] byte_ary) {
            try {
                return MessageDigest.getInstance("SHA-256").digest(byte_ary);
            } catch (NoSuchAlgorithmException e) {
                return null;
            }
        }

        /**
         * Each byte becomes two uppercase digits with a leading zero, and negative bytes print as
         * unsigned, so 0x0A gives "0A" and -1 gives "FF"; a 32-byte digest thus gives the 64
         * characters the whitelist expects.
         */
        private static String byteToHex(byte[] bytes) {
            if (bytes == null) return null;

            StringBuilder buf = new StringBuilder();
            for (byte b : bytes) {
                buf.append(String.format("%02X", b));
            }
            return buf.toString();
        }
    }

    /**
     * Set in onAttach and used as the context for the dialog, package manager and toasts, and for
     * posting callback work to the UI thread.
     */
    private Activity mActivity;
    /**
     * Replaced by the map from a successful URL callback just before startSendActivity reads it;
     * lookups are by package name and may return null.
     */
    private Map<String, Uri> mUriMap = new HashMap<>();
    private Dialog mWaitingMessageDialog;
    /**
     * Stays null until a URL callback reports a result; once set, onResume dismisses the dialog.
     */
    private UrlEventCallback.ResultType mResultType;
    /**
     * Kept so onRequestPermissionsResult ignores results for other requests.
     */
    private int mPermissionRequestCode;
    private int mRequestGuestId;
    private String mGroupId;
    private long mUrlValidityTermMs;

    private AppListAdapter mAdapter;

    /**
     * Values go into the arguments bundle so they survive the fragment being recreated.
     */
    public static AnytimeTalkAppChooseDialog newInstance(String groupId,
                                                         int requestGuestId,
                                                         long urlValidityTermMs) {
        AnytimeTalkAppChooseDialog dialog = new AnytimeTalkAppChooseDialog();

        Bundle args = new Bundle(3);
        args.putString(KEY_GROUP_ID, groupId);
        args.putInt(KEY_REQUEST_GUEST_ID, requestGuestId);
        args.putLong(KEY_URL_VALIDITY_TERM_MS, urlValidityTermMs);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mGroupId = bundle.getString(KEY_GROUP_ID);
        mRequestGuestId = bundle.getInt(KEY_REQUEST_GUEST_ID);
        mUrlValidityTermMs = bundle.getLong(KEY_URL_VALIDITY_TERM_MS);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog == null) return;
        Window window = dialog.getWindow();
        if (window == null) return;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (AnytimeTalkAppChooseDialog.this.getResources()
                .getDisplayMetrics().widthPixels * DIALOG_WIDTH_RATIO);
        window.setAttributes(lp);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.setContentView(R.layout.frag_anytime_talk_app_choose_dialog);

        TextView headerTxt = (TextView) dialog.findViewById(R.id.header_txt);
        // The header text is formatted with the requested guest ID.
        headerTxt.setText(getAppString(R.string.strings_att_send_invitation_guest_txt,
                mRequestGuestId));

        mAdapter = new AppListAdapter(mActivity);
        listTargetApps();
        ListView appListView = (ListView) dialog.findViewById(R.id.app_list);
        appListView.setOnItemClickListener(this);
        appListView.setAdapter(mAdapter);

        Button closeBtn = (Button) dialog.findViewById(R.id.positive_button);
        closeBtn.setText(getAppString(R.string.strings_att_close_txt));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        String message = getAppString(R.string.strings_att_preparings_intitation_txt);
        // Shown in createMessagingUrl and dismissed by the callbacks and in onDestroy.
        mWaitingMessageDialog = WaitingMessageDialogCreator.create(mActivity, message);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callbacks dismiss only while resumed, so a result that came in while the app was in
        // the background is acted on here.
        if (mResultType != null) { // mResultType will be set in anonymous class below
            HostAppLog.d(LOG_TAG, "Result was received on background");
            dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ensures the waiting dialog does not stay on screen after the fragment is gone.
        mWaitingMessageDialog.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final AppItem appItem = mAdapter.getItem(position);
        // Passed with the URL request so the controller knows which packages links are wanted for.
        List<String> supportedPackageNames = Arrays.asList(
                getResources().getStringArray(R.array.invitation_supported_package_names));
        if (appItem != null) {
            if (appItem.getAppType() == AppType.SHORT_MESSAGE) {
                mPermissionRequestCode = PermissionUtil.requestPermissions(this, SEND_SMS_PERMISSIONS);
                // A result of 0 opens the picker immediately; any other value is kept and the
                // picker waits for onRequestPermissionsResult with that code.
                if (mPermissionRequestCode == 0) {
                    startContactsActivity();
                }
            } else {
                createMessagingUrl(appItem, supportedPackageNames);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Permissions refused closes the dialog without inviting anyone.
        if (mPermissionRequestCode == requestCode) {
            if (PermissionUtil.hasPermissions(mActivity, permissions)) {
                startContactsActivity();
            } else {
                dismiss();
            }
        }
    }

    /**
     * Builds an explicit ACTION_SEND intent aimed at the chosen activity; returns without sending
     * if the fragment has been detached.
     */
    private void startSendActivity(@NonNull AppItem appItem) {
        if (getActivity() == null) {
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_SEND)
                .setType(MIME_TYPE_TEXT_PLAIN)
                .setComponent(new ComponentName(appItem.getPackageName(), appItem.getActivityName()))
                .setPackage(appItem.getPackageName());

        AppType appType = appItem.getAppType();
        String subject = null;
        String text = "";
        // Social and mail apps get an opening line, a description, one link section per device and
        // a closing line, with blank lines between them.
        if (appType == AppType.SOCIAL_NETWORKING || appType == AppType.MAIL) {
            UserInfo myUserInfo = mAnytimeTalkVoiceController.getMyUserInfo(mGroupId);
            String displayName = "";
            if (myUserInfo != null) {
                displayName = myUserInfo.getDisplayName();
            }

            // Converts the validity term to whole hours for the message; for example 86400000 ms
            // gives 86400000 / 3600000 = 24.
            int urlValidityTermHours = (int) mUrlValidityTermMs / (int) DateUtils.HOUR_IN_MILLIS;
            StringBuilder builder = new StringBuilder();
            String openingMessage =
                    getAppString(R.string.strings_att_sns_opening_message_txt, displayName);
            builder.append(openingMessage).append(BR).append(BR);

            String desc = getAppString(R.string.strings_att_guide_about_anytime_talk_desc1_txt) + HALF_SPACE +
                    getAppString(R.string.strings_att_sns_opening_short_message_txt) + HALF_SPACE +
                    getAppString(R.string.strings_att_link_is_valid_for_txt, urlValidityTermHours) + HALF_SPACE +
                    getAppString(R.string.strings_att_need_supported_device_txt,
                            getAppString(R.string.strings_att_supported_devices_txt));
            builder.append(desc).append(BR).append(BR);

            // One invitation link per supported device
            String invitationLinks =
                    getAppString(R.string.strings_att_invitation_link_per_device_txt,
                            getString(R.string.invitation_app_xperia_ear_duo)) + BR +
                            mUriMap.get(getString(R.string.package_xea20)) + BR +
                            BR +
                            getAppString(R.string.strings_att_invitation_link_per_device_txt,
                            getString(R.string.invitation_app_xperia_ear)) + BR +
                            mUriMap.get(getString(R.string.package_xea10));
            builder.append(invitationLinks).append(BR).append(BR);

            String closingMessage =
                    getAppString(R.string.strings_att_sns_closing_message_txt, displayName);
            builder.append(closingMessage);
            text = builder.toString();
        } else {
            // AppType.SHORT_MESSAGE or AppType.OTHER
            Uri uri = mUriMap.get(getString(R.string.package_xea20));
            if (uri != null) {
                text = mUriMap.get(getString(R.string.package_xea20)).toString();
            }
        }

        // Mail or Other
        if (appType == AppType.MAIL || appType == AppType.OTHER) {
            subject = getAppString(R.string.strings_att_invitation_title_txt);
        }

        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        startActivity(intent);
    }

    private void startContactsActivity() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // The request is started on the host activity with its request code, so the picked
        // contact is delivered there, not to this fragment, which is dismissed right away.
        getActivity().startActivityForResult(intent, AnytimeTalkInviteByAppsActivity.REQUEST_CODE);
        // Tells the user to pick a contact; made on the activity so it is not tied to this dialog,
        // which closes next.
        String message = getAppString(R.string.strings_att_invitation_select_friend_txt);
        Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
        dismiss();
    }

    /**
     * Classifies each ACTION_SEND text handler and adds the offered ones to the adapter.
     * Certificate check comes first, then the first matching list wins in the order mail, social,
     * other, default SMS, so a package in both the mail and social lists becomes MAIL.
     */
    private void listTargetApps() {
        Context context = mActivity;
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND).setType(MIME_TYPE_TEXT_PLAIN);
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
        // May be null when there is no default SMS app, which the SMS branch below checks before
        // comparing.
        String defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(context.getApplicationContext());
        HostAppLog.d(LOG_TAG, "Default sms app: " + defaultSmsApp);
        List<String> mailPackageNames = listMailApps(pm);

        Resources res = getResources();
        List<String> snsPackageNames =
                Arrays.asList(res.getStringArray(R.array.invitation_sns_package_names));
        List<String> otherPackageNames =
                Arrays.asList(res.getStringArray(R.array.invitation_other_package_names));
        List<String> excludedActivityNames =
                Arrays.asList(res.getStringArray(R.array.invitation_exclude_activity_names));

        List<AppItem> appItems = new ArrayList<>();
        AppCertificationWhiteLists certificationWhiteLists = new AppCertificationWhiteLists();

        for (ResolveInfo resolveInfo : resolveInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            String activityName = resolveInfo.activityInfo.name;

            // Check the certification before the package name lists
            boolean isCertificated =
                    certificationWhiteLists.checkTargetPackageCertification(getActivity(), packageName);
            if (!isCertificated) {
                continue;
            }

            AppType appType = null;

            if (mailPackageNames.contains(packageName)) {
                appType = AppType.MAIL;
            } else if (snsPackageNames.contains(packageName)) {
                appType = AppType.SOCIAL_NETWORKING;
            } else if (otherPackageNames.contains(packageName)) {
                appType = AppType.OTHER;
            } else if (defaultSmsApp != null && defaultSmsApp.equals(packageName)) {
                appType = AppType.SHORT_MESSAGE;
            }

            // Unclassified packages and excluded activity names are only logged, so one package
            // can be offered through some activities and hidden for others.
            if (appType == null || excludedActivityNames.contains(activityName)) {
                HostAppLog.d(LOG_TAG, "Non-target app: " + packageName + "/" + activityName + ' ' +
                        resolveInfo.loadLabel(pm));
            } else {
                AppItem appItem = createAppItem(pm, resolveInfo, appType);
                if (appItem != null) {
                    appItems.add(appItem);
                }
            }
        }

        // Items are added in resolve order, then the list view is told to redraw.
        mAdapter.addAll(appItems);
        mAdapter.notifyDataSetChanged();
    }

    private List<String> listMailApps(PackageManager pm) {
        // A fixed-size list backed by the resource array.
        String[] mailPackageNames = getResources().getStringArray(R.array.invitation_mail_package_names);
        return Arrays.asList(mailPackageNames);
    }

    /**
     * Returns null, so the entry is skipped, when the activity has no label. On API 22 and later
     * the icon is loaded without the profile badge.
     */
    private AppItem createAppItem(PackageManager pm, ResolveInfo resolveInfo, AppType appType) {
        String packageName = resolveInfo.activityInfo.packageName;
        String activityName = resolveInfo.activityInfo.name;
        CharSequence charSequence = resolveInfo.loadLabel(pm);
        if (charSequence == null) {
            return null;
        }
        String appName = charSequence.toString();
        Drawable icon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ?
                resolveInfo.activityInfo.loadUnbadgedIcon(pm) : resolveInfo.activityInfo.loadIcon(pm);
        return new AppItem(icon, appName, packageName, activityName, appType);
    }

    /**
     * Shows the waiting dialog, then asks the controller for invitation URLs. The callback may run
     * off the UI thread, so its dialog and fragment work is posted to the UI thread.
     */
    private void createMessagingUrl(@NonNull final AppItem appItem, @NonNull List<String> packageNames) {
        String domain = getAppString(R.string.anytime_talk_att_oobe_dynamic_link_domain);
        String queryKeyValue = BarcodeUtil.getQueryKeyValue(mActivity, mAnytimeTalkVoiceController);
        mWaitingMessageDialog.show();
        UrlEventCallback callback = new UrlEventCallback() {

            @Override
            public void onSuccess(@NonNull final ResultType resultType, @NonNull final Map<String, Uri> uriMap) {
                HostAppLog.d(LOG_TAG, "createMessagingUrl onSuccess resultType: " + resultType);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWaitingMessageDialog.dismiss();
                        mResultType = resultType;
                        // Only a successful creation stores the URIs and launches the app; any
                        // other result type only closes the waiting dialog and records the type.
                        switch (resultType) {
                            case CREATE_URL_SUCCEEDED:
                                mUriMap = uriMap;
                                startSendActivity(appItem);
                                // When not resumed the dismissal is left to onResume, which sees
                                // mResultType set.
                                if (isResumed()) {
                                    dismiss();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            }

            @Override
            public void onError(@NonNull final ResultType resultType) {
                HostAppLog.d(LOG_TAG, "createMessagingUrl onError resultType: " + resultType);
                // showToast switches to the UI thread for the toast. The dialog work below also
                // runs on it.
                dynamicUrlError(resultType);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWaitingMessageDialog.dismiss();
                        mResultType = resultType;
                        if (isResumed()) {
                            dismiss();
                        }
                    }
                });
            }

            @Override
            public void onSuccess(@NonNull ResultType resultType, @NonNull Uri uri) {
                // this path does not use.
            }
        };

        mAnytimeTalkVoiceController.createMessagingUrl(domain, queryKeyValue, mGroupId, mRequestGuestId,
                packageNames, mUrlValidityTermMs, callback);
    }

    /**
     * Logs the failed result type and shows the invitation URL error message as a toast.
     */
    private void dynamicUrlError(UrlEventCallback.ResultType resultType) {
        HostAppLog.d(LOG_TAG, "dynamicUrlError resultType: " + resultType);

        String message = getAppString(R.string.strings_att_oobe_invitation_url_error_txt);
        showToast(message);
    }

    /**
     * Posts to the UI thread so it can be called from callback threads.
     */
    private void showToast(final String message) {
        final Activity activity = mActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows each AppItem as its icon and label, using the same row layout the adapter was built
     * with.
     */
    private static class AppListAdapter extends ArrayAdapter<AppItem> {
        final LayoutInflater mLayoutInflater;

        AppListAdapter(Context context) {
            super(context, R.layout.list_item_anytime_talk_invite_apps);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View view = convertView;
            // Inflates a row only when no recycled view is offered.
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.list_item_anytime_talk_invite_apps, parent, false);
            }

            AppItem item = getItem(position);
            // A null item leaves the recycled row showing its earlier content.
            if (item != null) {
                ImageView iconImg = (ImageView) view.findViewById(R.id.invite_app_icon);
                iconImg.setImageDrawable(item.getIcon());

                TextView nameText = (TextView) view.findViewById(R.id.invite_app_name);
                nameText.setText(item.getAppName());
            }

            return view;
        }
    }

    /**
     * Immutable record of one resolved activity; package and activity name form the explicit
     * component in startSendActivity, and the type picks the send behaviour.
     */
    private static class AppItem {
        private final Drawable mIcon;
        private final String mAppName;
        private final String mPackageName;
        private final String mActivityName;
        private final AppType mAppType;

        AppItem(Drawable icon, @NonNull String appName, @NonNull String packageName,
                @NonNull String activityName, @NonNull AppType appType) {
            mIcon = icon;
            mAppName = appName;
            mPackageName = packageName;
            mActivityName = activityName;
            mAppType = appType;
        }

        @NonNull
        Drawable getIcon() {
            return mIcon;
        }

        @NonNull
        String getAppName() {
            return mAppName;
        }

        @NonNull
        String getPackageName() {
            return mPackageName;
        }

        @NonNull
        String getActivityName() {
            return mActivityName;
        }

        @NonNull
        AppType getAppType() {
            return mAppType;
        }
    }
}
