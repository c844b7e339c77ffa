/*
 * Runs the group-creation step of the voice setup flow. On start it either reuses a group id
 * passed in the intent or creates and joins a new group under a random UUID. It then asks the
 * voice controller for an invitation URI and shows that URI as a QR code at full screen
 * brightness. Once the URI exists, a member-list listener refreshes the list of joined members and
 * pending guest invitations on the UI thread. Inside the stepped setup (mIsInOobe), back is
 * blocked once someone else has joined or been invited, and Next protects the group before moving
 * on; outside it, the group is unprotected while visible and protected again on stop.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.app.UrlEventCallback;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkGroupManager;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkMemberListManager;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkSettings;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.adapter.AnytimeTalkMemberListAdapter;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.WaitingMessageDialogCreator;
import com.velnenor.hdl.features.anytimetalk.voice.utils.BarcodeUtil;
import com.velnenor.hdl.features.anytimetalk.voice.utils.GuestIdComparator;
import com.velnenor.hdl.features.anytimetalk.voice.utils.ViewUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Activity that shows when creating new group.
 */
public class AnytimeTalkCreateGroupActivity extends AnytimeTalkSetupStepperBaseActivity {
    /**
     * HostAppLog takes the class itself as its tag here, not a string.
     */
    private static final Class<AnytimeTalkCreateGroupActivity> LOG_TAG = AnytimeTalkCreateGroupActivity.class;
    /** Page number in setup flows */
    public static final int PAGE_NUMBER = 1;

    /**
     * The screen sets CREATING when a group is requested and CREATED when joined or when the id
     * came from the intent. It sets PROTECTED after a successful protect, and ERROR on any group
     * failure.
     */
    private enum GroupState {
        IDLE, CREATING, CREATED, PROTECTED, ERROR
    };

    /**
     * Null until the group is known. On the creation path it is set only in
     * doneCreateAndJoinGroup, after the invitation URI exists, so share, protect and unprotect do
     * nothing before that.
     */
    private String mGroupId = null;
    /**
     * True when the key_show_page_number extra is true, which is also the default when the extra
     * is absent.
     */
    private boolean mIsInOobe = false;
    /**
     * Collects the ids of other members seen across updateMemberList runs; it is not cleared when
     * the adapter is.
     */
    private Set<String> mUserIdSet = new HashSet<>();
    private AnytimeTalkMemberListAdapter mAnytimeTalkMemberListAdapter;
    private AnytimeTalkMemberListManager mAnytimeTalkMemberListManager;
    private GroupState mGroupState = GroupState.IDLE;
    /**
     * Null until doneCreateAndJoinGroup; updateMemberList and isMemberJoinedOrInvited both handle
     * the null case.
     */
    private UserInfo mMyUserInfo;
    private View mBackButton;

    /**
     * The account name from the intent, used as the user name when creating the group and passed
     * back to the create/join screen.
     */
    private String mUserName;
    private AnytimeTalkGroupManager mAnytimeTalkGroupManager;
    /**
     * Shown while a group is created or left. It is dismissed on URI success, on any error
     * callback, or in onDestroy.
     */
    private Dialog mWaitingMessageDialog;



    /**
     * The managers and the dialog are built before createAndJoinGroup or createQrUrl can run,
     * because both use them at once.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreenContentView(R.layout.activity_anytime_talk_create_group);
        mAnytimeTalkGroupManager = new AnytimeTalkGroupManager(this);
        mAnytimeTalkMemberListManager = new AnytimeTalkMemberListManager(this);
        mWaitingMessageDialog = WaitingMessageDialogCreator.create(this, getAppString(R.string.strings_att_please_wait_txt));

        Intent intent = getIntent();
        boolean showPageNumber = intent.getBooleanExtra("key_show_page_number", true);
        mUserName = intent.getStringExtra("key_google_account");
        mGroupId = intent.getStringExtra("key_group_id");

        if (showPageNumber) {
            mIsInOobe = true;
            setStepIndicatorPosition(PAGE_NUMBER);
            setStepIndicatorState(true);
        } else {
            mIsInOobe = false;
            setStepIndicatorState(false);
        }

        // Sizes the card text to the height reserved for three lines of text.
        resizeCardText((TextView) findViewById(R.id.card_description),
                ViewUtil.dimenPx(this, R.dimen.anytime_talk_setup_card_text_3_line_view_height));

        mAnytimeTalkMemberListAdapter = new AnytimeTalkMemberListAdapter(
                this, AnytimeTalkMemberListAdapter.ListType.SIMPLE);
        ListView listView = (ListView) findViewById(R.id.anytime_talk_member_list);
        // The list is fixed at the wrapped height of four rows rather than growing with its
        // content.
        final int WRAP_LIST_COUNT = 4;
        int height = mAnytimeTalkMemberListAdapter.getWrapHeight(listView, WRAP_LIST_COUNT);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
        layoutParams.height = height;
        listView.setLayoutParams(layoutParams);
        listView.setAdapter(mAnytimeTalkMemberListAdapter);
        // for preventing changing layout height
        for (int i = 0; i < WRAP_LIST_COUNT; ++i) {
            // Null-user placeholder rows fill the four slots until the first updateMemberList
            // clears the adapter.
            mAnytimeTalkMemberListAdapter.add(new AnytimeTalkMemberListAdapter.ListItem(null));
        }
        mAnytimeTalkMemberListAdapter.notifyDataSetChanged();

        findViewById(R.id.share_link_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until the group id is known.
                if (mGroupId != null) {
                    gotoInviteByAppsActivity(AnytimeTalkCreateGroupActivity.this, mGroupId);
                }
            }
        });

        mBackButton = getBackButton();
        // Back starts enabled; onResume and each member update may disable it in setup.
        setBackButtonState(true, true);

        if (mGroupId != null) {
            // processed case
            mGroupState = GroupState.CREATED;
            // A group that already exists skips creation and goes straight to building its
            // invitation URI.
            createQrUrl(mGroupId);
        } else {
            // not processed case
            createAndJoinGroup();
        }

        if (mIsInOobe) {
            // Only the setup flow has a Next button; outside it, leaving goes through back or
            // onStop.
            setNextButtonState(true, true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (!mIsInOobe && isProtected()) {
            // initial call: avoid to activate protected setting
            unprotectGroup();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the list first so the back-button check below sees the current members and
        // invitations.
        updateMemberList();
        // for avoiding chance to go back by createAndJoinGroup
        enableBackButton(!isMemberJoinedOrInvited());

        // check room status
        if (mGroupId != null && mAnytimeTalkVoiceController.isInitialized() && mAnytimeTalkVoiceController.getGroup(mGroupId) == null) {
            // The check runs only once the controller is initialized. A known id with no group is
            // then treated as removed, and handleError toasts and navigates back.
            HostAppLog.w(LOG_TAG, "Group seems to be deleted by outside");
            handleError(null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with onStart: outside setup the group is protected whenever the screen stops. It
        // passes false so success only records the state and does not navigate.
        if (!mIsInOobe && !isProtected()) {
            // initial call: avoid to skip the setup
            protectGroup(false);
        }
    }

    @Override
    @SuppressWarnings("unused") // unused parameter - view caused by inherited method
    public void onBackButtonClick(View view) {
        // In setup, once another member joined or was invited, the press is ignored. Otherwise
        // listening stops before navigating back.
        if (mIsInOobe && isMemberJoinedOrInvited()) {
            // nop (avoid to disappear this group)
        } else {
            stopMemberListUpdating();
            gotoPreviousActivity();
        }
    }

    @Override
    public void onNextButtonClick(View view) {
        // Navigation waits for the protect result: doneProtectGroup with isOobe true calls
        // endProcess. If the group id is still null, protectGroup returns and nothing further
        // happens.
        stopMemberListUpdating();
        protectGroup(true);
    }

    /**
     * isOobe separates the Next path, which navigates on success, from the onStop path, which only
     * records PROTECTED.
     */
    private void protectGroup(final boolean isOobe) {
        if (mGroupId == null) {
            return;
        }
        mAnytimeTalkGroupManager.protectGroup(mGroupId, new AnytimeTalkGroupManager.Callback() {
            @Override
            public void doneJoinGroup(String groupId, String groupName, String userName) {
            }
            @Override
            public void doneProtectGroup(String groupId) {
                mGroupState = GroupState.PROTECTED;

                if (isOobe) {
                    endProcess();
                }
            }
            @Override
            public void doneLeaveAllGroup() {
            }
            @Override
            public void onError(AnytimeTalkGroupManager.ErrorInfo errorInfo) {
                // A protect failure toasts and leaves through gotoPreviousActivity, like every
                // other group error.
                mGroupState = GroupState.ERROR;
                mWaitingMessageDialog.dismiss();
                handleError(errorInfo);
            }
        });
    }

    /**
     * Only the error callback acts here; a failure leads back the same way as a protect failure.
     */
    private void unprotectGroup() {
        if (mGroupId == null) {
            return;
        }
        mAnytimeTalkGroupManager.unprotectGroup(mGroupId, new AnytimeTalkGroupManager.Callback() {
            @Override
            public void doneJoinGroup(String groupId, String groupName, String userName) {
            }
            @Override
            public void doneProtectGroup(String groupId) {
            }
            @Override
            public void doneLeaveAllGroup() {
            }
            @Override
            public void onError(AnytimeTalkGroupManager.ErrorInfo errorInfo) {
                mGroupState = GroupState.ERROR;
                mWaitingMessageDialog.dismiss();
                handleError(errorInfo);
            }
        });
    }

    /**
     * False while the group id is unknown; otherwise the controller decides from the room.
     */
    private boolean isProtected() {
        return mGroupId != null && mAnytimeTalkVoiceController.isProtectedRoom(mGroupId);
    }

    private void leaveGroup() {
        // Leaves all groups, not only this one. Both success and error end on the settings screen,
        // and an error also shows a toast.
        mAnytimeTalkGroupManager.leaveAllGroup(new AnytimeTalkGroupManager.Callback() {
            @Override
            public void doneJoinGroup(String groupId, String groupName, String userName) {
            }
            @Override
            public void doneProtectGroup(String groupId) {
            }
            @Override
            public void doneLeaveAllGroup() {
                gotoSettingScreen();
            }
            @Override
            public void onError(AnytimeTalkGroupManager.ErrorInfo errorInfo) {
                mWaitingMessageDialog.dismiss();
                showToast(getAppString(R.string.strings_att_initial_setup_create_group_error_toast_txt), Toast.LENGTH_LONG);
                gotoSettingScreen();
            }
        });
    }

    private void endProcess() {
        // Logs the state reached, then stops listening before handing off to the next screen.
        HostAppLog.d(LOG_TAG,  "endProcess GroupState:" + mGroupState);

        stopMemberListUpdating();
        gotoNextActivity();
    }

    private void gotoPreviousActivity() {
        // In setup, a completed earlier setup means the group is left and the settings screen
        // opens instead of the create/join step. The early return is needed because leaveGroup's
        // callbacks finish the activity.
        if (mIsInOobe) {
            HostAppLog.d(LOG_TAG, "gotoCreateJoinActivity");
            AnytimeTalkSettings settings = new AnytimeTalkSettings(this);
            if (settings.isAnytimeTalkSetupCompleted()) {
                mWaitingMessageDialog.show();
                leaveGroup();
                // finish() will be called within leaveGroup ().
                return;
            }
            // Returns to the create/join step, carrying the account name back.
            gotoCreateJoinActivity(this, true, mUserName);
        }

        // The guard keeps finish from running twice when a navigation helper already finished the
        // activity.
        if (!isFinishing()) {
            finish();
        }
    }

    private void gotoNextActivity() {
        // Setup continues to the voice stamp step; otherwise the landing view opens, which already
        // calls finish, hence the isFinishing check.
        if (mIsInOobe) {
            HostAppLog.d(LOG_TAG, "gotoVoiceStampActivity");
            gotoVoiceStampActivity(this, true);

        } else {
            HostAppLog.d(LOG_TAG, "gotoLandingView");
            gotoLandingView();
        }

        if (!isFinishing()) {
            finish();
        }
    }

    private void gotoLandingView() {
        gotoLandingView(this);
        finish();
    }

    private void gotoSettingScreen() {
        gotoAnytimeTalkSettingsActivity(this);
        finish();
    }


    private void createAndJoinGroup() {
        // The dialog stays up until the URI succeeds or an error dismisses it.
        mGroupState = GroupState.CREATING;
        mWaitingMessageDialog.show();

        // A fresh UUID is used on each call. The group id reported by the callback, not this local
        // one, is passed on to createQrUrl.
        String groupId = UUID.randomUUID().toString();
        final String groupName = "my_group";
        String userName = mUserName;
        mAnytimeTalkGroupManager.createAndJoinGroup(groupId, groupName, userName, new AnytimeTalkGroupManager.Callback() {
            @Override
            public void doneJoinGroup(String groupId, String groupName, String userName) {
                // Joining alone does not set mGroupId; that waits for the invitation URI.
                mGroupState = GroupState.CREATED;
                createQrUrl(groupId);
            }
            @Override
            public void doneProtectGroup(String groupId) {
            }
            @Override
            public void doneLeaveAllGroup() {
            }
            @Override
            public void onError(AnytimeTalkGroupManager.ErrorInfo errorInfo) {
                mGroupState = GroupState.ERROR;
                mWaitingMessageDialog.dismiss();
                handleError(errorInfo);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops the listener and dismisses the dialog so neither outlives the activity.
        super.onDestroy();

        stopMemberListUpdating();
        mWaitingMessageDialog.dismiss();
    }

    private void doneCreateAndJoinGroup(String groupId, Uri uri) {
        // getDimensionPixelSize returns pixels, so the QR image is generated at that pixel size.
        int sizeDp = getResources().getDimensionPixelSize(R.dimen.anytime_talk_setup_qr_code_size_dp);
        mGroupId = groupId;
        mMyUserInfo = mAnytimeTalkMemberListManager.getMyUserInfo();
        // Member updates begin only here, once the group id and own user info are set.
        startMemberListUpdating();

        final Bitmap bmp = BarcodeUtil.generateQRCodeImage(uri.toString(), sizeDp);
        // The bitmap is built on the calling thread. runOnUiThread runs the view changes at once
        // when already on the UI thread and posts them otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView qrCode = (ImageView) findViewById(R.id.qr_code);
                qrCode.setImageBitmap(bmp);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Forces full brightness for this window while the QR code is on screen.
                lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
                getWindow().setAttributes(lp);
                mWaitingMessageDialog.dismiss();
            }
        });
    }

    private void createQrUrl(final String groupId) {
        // The package name serves as the app id, and BarcodeUtil supplies the extra query value
        // from the controller.
        String appId = getPackageName();
        String extra = BarcodeUtil.getQueryKeyValue(this, mAnytimeTalkVoiceController);

        mAnytimeTalkVoiceController.createRoomInvitationUri(appId, extra, groupId, new UrlEventCallback() {
            @Override
            public void onSuccess(@NonNull ResultType resultType, @NonNull Uri uri) {
                HostAppLog.d(LOG_TAG, "createQrUrl resultType: " + resultType + " Uri: " + uri);
                switch (resultType) {
                    // Only CREATE_URL_SUCCEEDED moves on; other result types are logged and leave
                    // the waiting dialog showing.
                    case CREATE_URL_SUCCEEDED:
                        doneCreateAndJoinGroup(groupId, uri);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSuccess(@NonNull ResultType resultType, @NonNull Map<String, Uri> uriMap) {
                // do nothing
            }

            @Override
            public void onError(@NonNull ResultType resultType) {
                // A URI failure toasts and navigates back.
                roomInvitationUriError(resultType);
            }
        });
    }


    private void startMemberListUpdating() {
        // Refreshes once immediately, then again on every member state change; protection and
        // online-state events are ignored.
        updateMemberList();
        mAnytimeTalkMemberListManager.startListen(new AnytimeTalkMemberListManager.Callback() {
            @Override
            public void onMemberStateChanged(@NonNull String roomId) {
                updateMemberList();
            }
            @Override
            public void onGroupProtected(@NonNull String roomId) {
            }
            @Override
            public void onMyOnlineStateChanged(@NonNull String roomId, OnlineState onlineState) {
            }
        });
    }

    private void stopMemberListUpdating() {
        mAnytimeTalkMemberListManager.stopListen();
    }

    private void updateMemberList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list is rebuilt from scratch each time: the self entry, then the other
                // joined members, then the invited guests.
                mAnytimeTalkMemberListAdapter.clear();

                String myId = null;
                if (null != mMyUserInfo) {
                    // An owner's own entry is never added, and the loop below skips the same id,
                    // so only a non-owner sees itself, flagged mIsMyself.
                    if (!mMyUserInfo.isOwner()) {
                        AnytimeTalkMemberListAdapter.ListItem listItem = new AnytimeTalkMemberListAdapter.ListItem(mMyUserInfo);
                        listItem.mIsMyself = true;
                        mAnytimeTalkMemberListAdapter.setItem(listItem);
                    }
                    myId = mMyUserInfo.getId();
                }

                List<UserInfo> userList = mAnytimeTalkMemberListManager.getUserList();
                if (userList == null) {
                    // With no user list from the manager, the rest of the rebuild is skipped.
                    return;
                }

                // add other member
                enableBackButton(!isMemberJoinedOrInvited());
                for (UserInfo user : userList) {
                    if (user == null) {
                        continue;
                    }
                    // Skips the current user, who was handled above.
                    if (myId != null && myId.equals(user.getId())) {
                        continue;
                    }

                    // Add the other member to the UserIdSet.
                    if (!mUserIdSet.contains(user.getId())) {
                        mUserIdSet.add(user.getId());
                    }

                    AnytimeTalkMemberListAdapter.ListItem listItem = new AnytimeTalkMemberListAdapter.ListItem(user);
                    mAnytimeTalkMemberListAdapter.setItem(listItem);
                }

                // check Invited
                List<String> invitedIdList = mAnytimeTalkMemberListManager.getInvitedIdList();
                if (invitedIdList != null) {
                    for (String invitedId : invitedIdList) {
                        if (TextUtils.isEmpty(invitedId)) {
                            continue;
                        }
                        // The manager derives the guest number from the invitation id.
                        int guestId = mAnytimeTalkMemberListManager.getGuestIdFromInvitedId(invitedId);
                        // Invitations without a guest number of GUEST_ID_START or more are not
                        // listed.
                        if (guestId < AnytimeTalkVoiceController.GUEST_ID_START) {
                            continue;
                        }

                        // For guest number N, the label is the guest text formatted with N,
                        // followed by the invite-status text in parentheses.
                        String userName = getAppString(R.string.strings_att_guest_txt, guestId)
                                + " (" + getAppString(R.string.strings_att_invite_status_txt) + ")";
                        // A placeholder user with an empty id, offline state and the guest number
                        // stands in for the invitee; mInvitedId keeps the link to the invitation.
                        UserInfo userInfo = new UserInfo("", userName, OnlineState.OFFLINE, false, guestId);
                        AnytimeTalkMemberListAdapter.ListItem listItem = new AnytimeTalkMemberListAdapter.ListItem(userInfo);
                        listItem.mInvitedId = invitedId;
                        mAnytimeTalkMemberListAdapter.add(listItem);
                    }
                }

                if ((mMyUserInfo != null) && mMyUserInfo.isOwner()) {
                    // Only an owner's list is reordered, using GuestIdComparator.
                    mAnytimeTalkMemberListAdapter.sort(new GuestIdComparator());
                }

                mAnytimeTalkMemberListAdapter.notifyDataSetChanged();
            }
        });
    }

    private void handleError(final AnytimeTalkGroupManager.ErrorInfo errorInfo) {
        // Every group error shows the same toast and then goes back.
        showToast(getAppString(R.string.strings_att_initial_setup_create_group_error_toast_txt), Toast.LENGTH_LONG);
        gotoPreviousActivity();
    }

    private void roomInvitationUriError(UrlEventCallback.ResultType resultType) {
        HostAppLog.d(LOG_TAG, "roomInvitationUriError resultType: " + resultType);

        // Uses the same toast and back navigation as group errors.
        showToast(getAppString(R.string.strings_att_initial_setup_create_group_error_toast_txt), Toast.LENGTH_LONG);
        gotoPreviousActivity();
    }

    private void dynamicUrlError(UrlEventCallback.ResultType resultType) {
        HostAppLog.d(LOG_TAG, "dynamicUrlError resultType: " + resultType);

        // Only shows the invitation-URL toast and does not navigate.
        showToast(getAppString(R.string.strings_att_oobe_invitation_url_error_txt), Toast.LENGTH_LONG);
    }

    @Override
    public void onBackPressed() {
        // Mirrors onBackButtonClick so the hardware back key follows the same rule.
        if (mIsInOobe && isMemberJoinedOrInvited()) {
            // nop (avoid to disappear this group)
        } else {
            stopMemberListUpdating();
            gotoPreviousActivity();
        }
    }

    private boolean isMemberJoinedOrInvited() {
        // Any pending invitation counts, even when nobody else has joined.
        int invitedCount = mAnytimeTalkMemberListManager.getInvitedCount();
        if (invitedCount > 0) {
            return true;
        }

        List<UserInfo> userList = mAnytimeTalkMemberListManager.getUserList();
        if (userList == null) {
            return false;
        }
        // Two or more joined users always means someone besides the current user.
        if (userList.size() > 1) {
            return true;
        }
        if (userList.size() == 1) {
            UserInfo userInfo = userList.get(0);
            // One user counts only if it is not the current user. For example, a list of just me
            // gives false, but before mMyUserInfo is known a single user gives true.
            return mMyUserInfo == null || (userInfo != null && !userInfo.getId().equals(mMyUserInfo.getId()));
        }
        return false;
    }

    private void enableBackButton(boolean isEnabled) {
        // Only the setup flow locks back. The current enabled state is checked so the button state
        // is set only when it actually changes.
        if (mIsInOobe) {
            if (isEnabled) {
                if (!mBackButton.isEnabled()) {
                    setBackButtonState(true, true);
                }
            } else {
                if (mBackButton.isEnabled()) {
                    setBackButtonState(false, false);
                }
            }
        }
    }

    @Override
    protected void updateAllText() {
        TextView titleTextView = (TextView)findViewById(R.id.creating_group_txt);
        if (titleTextView != null) {
            // The setup flow and the standalone screen use different title strings.
            if (mIsInOobe) {
                titleTextView.setText(getAppString(R.string.strings_create_txt));
            } else {
                titleTextView.setText(getAppString(R.string.strings_att_initial_setup_creating_group_txt));
            }
        }

        setupDescriptionTextLink();

        TextView cardDescTextView = (TextView)findViewById(R.id.card_description);
        if (cardDescTextView != null) {
            cardDescTextView.setText(getAppString(R.string.strings_att_joined_group_member_txt));
        }

        TextView sharLinkTextView = (TextView) findViewById(R.id.share_link_text);
        if (sharLinkTextView != null) {
            // ORs in the underline flag so the existing paint flags are kept.
            sharLinkTextView.setPaintFlags(sharLinkTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            sharLinkTextView.setText(getAppString(R.string.strings_att_btn_share_txt));
            List<UserInfo> userList = mAnytimeTalkMemberListManager.getUserList();
            List<String> invitedIdList = mAnytimeTalkMemberListManager.getInvitedIdList();
            if (userList != null && invitedIdList != null) {
                // Sharing is offered while fewer than MAX_MEMBER_COUNT (five) people are joined or
                // invited. For example, 3 joined plus 1 invited is 4, so the link is shown; 4 plus
                // 1 is 5, so it is hidden. If either list is null, the visibility is left as it
                // was.
                int totalUsers = userList.size() + invitedIdList.size();
                if (totalUsers < AnytimeTalkMemberListAdapter.MAX_MEMBER_COUNT) {
                    sharLinkTextView.setVisibility(View.VISIBLE);
                } else {
                    sharLinkTextView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void setupDescriptionTextLink() {
        ((TextView)findViewById(R.id.description_text)).setText(
                getAppString(R.string.strings_att_initial_setup_invite_group_member_message_txt));
    }
}
