/*
 * Runs one setup step that joins a talk group as soon as the screen is created, using either a URI
 * or a group id taken from the launching intent, while a waiting dialog stays open. The outcome
 * arrives through JoinToGroupCallback. On success the state becomes JOINED, the joined text and
 * check icon are shown, the user's own info is read and member change listening starts. On failure
 * the state becomes ERROR, a toast chosen by error type is shown and the previous step opens.
 * mJoinState is shared by the callbacks and updateViewByJoinState, which applies it on the UI
 * thread. The next button, the check icon or a protected-group event all move on to the voice
 * stamp step and finish this activity.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.anytimetalk.voice.app.JoinGroupCallback;
import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkGroupManager;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkMemberListManager;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.WaitingMessageDialogCreator;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * AnytimeTalkJoinGroupActivity is used to join to group.
 */

public class AnytimeTalkJoinGroupActivity extends AnytimeTalkSetupStepperBaseActivity {
    /**
     * Step position handed to setStepIndicatorPosition for this screen.
     */
    public static final int PAGE_NUMBER = 1;

    private static final Class<AnytimeTalkJoinGroupActivity> LOG_TAG =
            AnytimeTalkJoinGroupActivity.class;
    /**
     * Separator placed between member display names; the trailing one is cut off in
     * updateMemberList.
     */
    private static final String LINE_FEED = "\n";
    // Registered Google account
    private String mUserName;
    // Group manager
    private AnytimeTalkGroupManager mAnytimeTalkGroupManager;
    // Group members manager
    private AnytimeTalkMemberListManager mAnytimeTalkMemberListManager;
    // Join group state
    private JoinState mJoinState = JoinState.IDLE;
    // Flag that indicates from invitation or not
    private boolean mIsFromInvitation;
    // Set the group member name to this set
    private Set<UserInfo> mUserInfoSet = new HashSet<>();
    // TextView for own name
    private TextView mMyNameView;
    // TextView for group member list
    private TextView mMembersNameView;
    // Own user info
    private UserInfo mMyUserInfo;
    // Dialog displayed while joining group
    private Dialog mWaitingMessageDialog;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        // Both managers and the waiting dialog are built before the join starts, because the join
        // callback dismisses the dialog and reads from the member list manager.
        super.onCreate(savedInstanceState);
        // setNavigationBarColor exists only from Lollipop on, so older devices keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(ContextCompat.getColor(this,
                    R.color.anytime_talk_primary_color));
        }
        setFullscreenContentView(R.layout.activity_anytime_talk_join_group);

        mJoinState = JoinState.IDLE;
        mAnytimeTalkGroupManager = new AnytimeTalkGroupManager(this);
        mAnytimeTalkMemberListManager = new AnytimeTalkMemberListManager(this);
        mWaitingMessageDialog = WaitingMessageDialogCreator.create(this,
                getAppString(R.string.strings_att_please_wait_txt));

        Intent intent = getIntent();
        mUserName = intent.getStringExtra("key_google_account");
        String groupId = intent.getStringExtra("key_group_id");
        Uri uri = intent.getParcelableExtra("key_uri");
        mIsFromInvitation = intent.getBooleanExtra("key_is_invited", false);

        mMyNameView = (TextView) findViewById(R.id.my_name);
        mMembersNameView = (TextView) findViewById(R.id.members_name);

        setStepIndicatorPosition(PAGE_NUMBER);

        // Enable the step indicator and next, and disable back.
        setStepIndicatorState(true);
        // Back is disabled and next is enabled for the whole step, even while the join is still
        // pending.
        setBackButtonState(false, false);
        setNextButtonState(true, true);

        // The dialog stays open until the callback reaches doneJoinGroup or onError, and both of
        // those dismiss it.
        mWaitingMessageDialog.show();

        // When both extras are present the URI wins and the group id is ignored.
        if (uri != null) {
            joinToGroup(uri);
        } else {
            joinToGroup(groupId);
        }

        // At this point the state is normally JOINING, set by joinToGroup, so the joined text and
        // check icon start hidden.
        updateViewByJoinState();

        setCheckMarkClickEvent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopListen is called even if listening never started, for example after a failed join.
        stopMemberListUpdating();

        dismissWaitingMessageDialog();
    }

    private void joinToGroup(String groupId) {
        HostAppLog.d(LOG_TAG, "joinToGroup groupId:" + groupId);

        // JOINING is set before the request so that a callback arriving later can overwrite it
        // with JOINED or ERROR; the URI overload below behaves the same apart from the identifier
        // it sends.
        mJoinState = JoinState.JOINING;

        // join to group
        mAnytimeTalkGroupManager.joinToGroup(groupId, mUserName, new JoinToGroupCallback());
    }

    private void joinToGroup(Uri uri) {
        HostAppLog.d(LOG_TAG, "joinToGroup uri:" + uri);

        mJoinState = JoinState.JOINING;

        // join to group
        mAnytimeTalkGroupManager.joinToGroup(uri, mUserName, new JoinToGroupCallback());
    }

    private void startMemberListUpdating() {
        // The member view is filled once at once and then again on each member state change.
        updateMemberList();

        mAnytimeTalkMemberListManager.startListen(new AnytimeTalkMemberListManager.Callback() {
            @Override
            public void onMemberStateChanged(@NonNull String groupId) {
                updateMemberList();
            }

            @Override
            public void onGroupProtected(@NonNull String groupId) {
                // Once joined, the group turning protected ends the step. updateViewByJoinState
                // returns early for PROTECTED, so the views keep their joined look.
                mJoinState = JoinState.PROTECTED;
                updateViewByJoinState();
                endProcess();
            }

            @Override
            public void onMyOnlineStateChanged(@NonNull String groupId, OnlineState state) {
                // Do nothing
            }
        });
    }

    private void endProcess() {
        HostAppLog.d(LOG_TAG, "endProcess JoinState:" + mJoinState);

        // The listener is stopped before leaving so that no further member updates run against
        // this activity.
        stopMemberListUpdating();

        gotoNextActivity();
    }

    private void stopMemberListUpdating() {
        mAnytimeTalkMemberListManager.stopListen();
    }

    private void updateMemberList() {
        // Runs on the UI thread because it writes to views and is also called from listener
        // callbacks. It needs mMyUserInfo, which doneJoinGroup sets before listening starts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String myId = mMyUserInfo.getId();
                // Without its own id the own entry cannot be filtered out, so nothing is shown.
                if (myId == null) {
                    return;
                }

                List<UserInfo> userInfoList = mAnytimeTalkMemberListManager.getUserList();
                if (userInfoList == null) {
                    return;
                }
                for (UserInfo userInfo : userInfoList) {
                    if (userInfo == null) {
                        continue;
                    }
                    // The own entry is skipped, and entries that are equal by UserInfo equality
                    // are kept once. The set only grows here. Example: own id "a" and a list of a,
                    // b, c give a set of b and c.
                    if (!myId.equals(userInfo.getId()) && !mUserInfoSet.contains(userInfo)) {
                        mUserInfoSet.add(userInfo);
                    }
                }
                StringBuilder sb = new StringBuilder();
                for (UserInfo user : mUserInfoSet) {
                    sb.append(user.getDisplayName());
                    sb.append(LINE_FEED);
                }
                // Delete the last line feed
                if (sb.length() >= 1) {
                    sb.setLength(sb.length() - 1);
                }

                mMyNameView.setText(mMyUserInfo.getDisplayName());
                mMembersNameView.setText(sb.toString());
            }
        });
    }

    private void handleError(AnytimeTalkGroupManager.ErrorInfo errorInfo) {
        // INVALID_GROUP_ID and UNKNOWN_ERROR both show the not-existing text, MEMBER_OVER_LIMIT
        // shows the maximum-members text, and any other or null result shows the generic join
        // error.
        JoinGroupCallback.ResultType joinGroupResult = errorInfo.getJoinGroupResult();
        String errorMessage;
        if (joinGroupResult != null) {
            switch (joinGroupResult) {
                case INVALID_GROUP_ID:
                case UNKNOWN_ERROR:
                    errorMessage = getAppString(R.string.strings_att_initial_setup_not_existing_txt);
                    break;
                case MEMBER_OVER_LIMIT:
                    errorMessage = getAppString(R.string.strings_att_initial_setup_maximum_numbers_txt);
                    break;
                default:
                    errorMessage = getAppString(R.string.strings_att_initial_setup_join_group_error_toast_txt);
                    break;
            }
        } else {
            errorMessage = getAppString(R.string.strings_att_initial_setup_join_group_error_toast_txt);
        }
        showToast(errorMessage, Toast.LENGTH_LONG);

        // Called after the state is already ERROR, so the screen is left with its joined views
        // hidden.
        gotoPreviousActivity();
    }

    private void gotoNextActivity() {
        // Go to voice stamp setup activity
        gotoVoiceStampActivity(this, true);
        finish();
    }

    private void gotoPreviousActivity() {
        // An invited user goes back to the landing view; otherwise the create/join step opens
        // again with the account name.
        if (mIsFromInvitation) {
            gotoLandingView(this);
        } else {
            gotoCreateJoinActivity(this, true, mUserName);
        }
        finish();
    }

    @Override
    public void onNextButtonClick(View view) {
        gotoNextActivity();
    }

    /**
     * The back key is swallowed. This screen is left only through next, the check icon, a
     * protected-group event or the error path.
     */
    @Override
    public void onBackPressed() {
        // In this activity, back key is disabled.
    }

    @Override
    protected void updateAllText() {
        // Each view is null-checked, so a layout without it is skipped instead of failing.
        TextView createNewGroupTxtView = (TextView) findViewById(R.id.create_new_group_txt);
        if (createNewGroupTxtView != null) {
            createNewGroupTxtView.setText(getAppString(R.string.strings_att_initial_setup_btn_join_txt));
        }

        TextView addedToGroupTxtView = (TextView) findViewById(R.id.added_to_group_txt);
        if (addedToGroupTxtView != null) {
            addedToGroupTxtView.setText(getAppString(R.string.strings_att_initial_setup_you_added_talk_group_txt));
        }
    }

    @Override
    protected void updateDrawables() {
        ImageView imageView = (ImageView) findViewById(R.id.image_view);
        setImageDrawable(imageView, R.string.figure_talk_c_member);

        ImageView checkIcon = (ImageView) findViewById(R.id.setup_check_icn);
        setImageDrawable(checkIcon, R.string.icon_oobe_check);
    }

    /**
     * Runs on the UI thread because it is called from join callbacks. Only JOINED shows the joined
     * text and check icon; IDLE, JOINING and ERROR hide them, and PROTECTED changes nothing.
     */
    private void updateViewByJoinState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int visibleState;
                switch (mJoinState) {
                    case IDLE:
                    case JOINING:
                    case ERROR:
                        visibleState = View.INVISIBLE;
                        break;
                    case JOINED:
                        visibleState = View.VISIBLE;
                        break;
                    case PROTECTED:
                    default:
                        return;
                }

                findViewById(R.id.added_to_group_txt).setVisibility(visibleState);
                findViewById(R.id.setup_check_icn).setVisibility(visibleState);
            }
        });
    }

    /**
     * Moves from IDLE to JOINING when the request is sent, then to JOINED or ERROR from the join
     * callback, and to PROTECTED only from the member listener after joining.
     */
    private enum JoinState {
        IDLE,
        JOINING,
        JOINED,
        PROTECTED,
        ERROR
    }

    private class JoinToGroupCallback implements AnytimeTalkGroupManager.Callback {
        @Override
        public void doneJoinGroup(String groupId, String groupName, String userName) {
            // The state is set before updateViewByJoinState so the joined text and check icon
            // become visible.
            mJoinState = JoinState.JOINED;
            dismissWaitingMessageDialog();
            updateViewByJoinState();

            // Own user info is read before startMemberListUpdating because updateMemberList reads
            // its id and display name straight away.
            mMyUserInfo = mAnytimeTalkMemberListManager.getMyUserInfo();
            startMemberListUpdating();
        }

        @Override
        public void doneProtectGroup(String groupId) {
            // Do nothing
        }

        @Override
        public void doneLeaveAllGroup() {
            // Do nothing
        }

        @Override
        public void onError(AnytimeTalkGroupManager.ErrorInfo errorInfo) {
            // Setting ERROR first makes updateViewByJoinState hide the joined views before
            // handleError leaves the screen.
            mJoinState = JoinState.ERROR;
            dismissWaitingMessageDialog();
            updateViewByJoinState();

            handleError(errorInfo);
        }
    }

    private void dismissWaitingMessageDialog() {
        mWaitingMessageDialog.dismiss();
    }

    /**
     * The check icon is a second way forward, with the same effect as the next button.
     */
    private void setCheckMarkClickEvent() {
        View checkView = findViewById(R.id.setup_check_icn);
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoNextActivity();
            }
        });
    }
}
