/*
 * Shows one list that puts the current group's members together with a menu of settings and guide
 * entries, and offers an edit mode for picking members or pending invites to remove. A private
 * wrapping adapter joins three parts into one ListView: a header row, then the member rows (or a
 * single no-group row), then the settings rows. It maps each list position onto one of two inner
 * adapters. While the fragment is started, member data comes from a member list manager, and each
 * listener callback posts its adapter updates to the UI thread through the attached activity,
 * doing nothing once the fragment is detached. Creating or joining another group first leaves
 * every current group one at a time, and only then opens the setup flow.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.velnenor.anytimetalk.voice.app.LeaveGroupCallback;
import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.group.data.Group;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.ActivityStarter;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkMemberListManager;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkSettings;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkGestureSoundActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkOnlineOfflineSoundActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkSetupBaseActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.adapter.AnytimeTalkMemberListAdapter;
import com.velnenor.hdl.features.anytimetalk.voice.ui.adapter.AnytimeTalkSettingsAdapter;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkGroupItem;
import com.velnenor.hdl.features.anytimetalk.voice.utils.DialogUtil;
import com.velnenor.hdl.features.anytimetalk.voice.utils.GuestIdComparator;
import com.velnenor.hdl.features.anytimetalk.voice.utils.OfflineMessageUtil;

import java.util.ArrayList;
import java.util.List;

public class AnytimeTalkSettingsFragment extends AnytimeTalkListFragmentBase {

    /**
     * A host activity that implements this is picked up in onActivityCreated and told the
     * edit-mode state at startup and on each long-press toggle.
     */
    public interface OnEditModeChangedListener {
        void onEditModeChanged(boolean isEditMode);
    }

    /**
     * The class object itself serves as the log tag for every HostAppLog call here.
     */
    public static final Class<AnytimeTalkSettingsFragment> TAG = AnytimeTalkSettingsFragment.class;

    /**
     * Set just before the leave-group confirmation starts, and read by mLeaveAllGroupCallback once
     * all groups are left: true opens group creation, false opens the QR code scan screen.
     */
    private boolean mIsCreateNewGroup;

    /**
     * In edit mode the settings rows are emptied and member checkboxes can change the selection
     * lists; outside it, check changes are ignored.
     */
    private boolean mIsEditMode;

    /**
     * Ids of real members selected in edit mode, with no duplicates thanks to the contains checks
     * in mOnCheckedChangeListener.
     */
    private final List<String> mSelectedUserList = new ArrayList<>();

    /**
     * Invited ids of pending-invite rows selected in edit mode; kept apart from mSelectedUserList
     * because they are removed through a different manager call.
     */
    private final List<String> mSelectedInvitedList = new ArrayList<>();

    private AnytimeTalkMemberListManager mAnytimeTalkMemberListManager;

    private UserInfo mMyUserInfo;

    /**
     * Set in onActivityCreated and cleared in onDetach; the background callbacks copy it to a
     * local before use, so a detach in between cannot null it under them.
     */
    private Activity mActivity;

    private Context mApplicationContext;

    private SettingsWrapAdapter mAdapter;

    private OnEditModeChangedListener mOnEditModeChangedListener;

    private AnytimeTalkSettings mAnytimeTalkSettings;

    private AccessoryController mAccessoryController;
    /**
     * The accessory whose connection changes trigger a redraw; it is registered in
     * onActivityCreated and unregistered in onDestroyView.
     */
    private Accessory mAccessory;

    /**
     * Long-pressing a member row toggles edit mode, but only while the cached own online state is
     * ONLINE; header, no-group and settings rows are ignored.
     */
    private final AdapterView.OnItemLongClickListener mOnItemLongClickListener
            = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(
                AdapterView<?> parent, View view, int position, long id) {
            Object itemAtPosition = parent.getItemAtPosition(position);

            if (itemAtPosition instanceof AnytimeTalkMemberListAdapter.ListItem) {

                OnlineState state = mAdapter.getMyOnlineState();
                if (state == null || state != OnlineState.ONLINE) {
                    return false;
                }

                // Returning true consumes the event, so the same press does not also reach
                // onListItemClick.
                performLongClick();
                return true;
            }
            return false;
        }
    };

    /**
     * Turns checkbox changes on member rows into entries in the two selection lists, using the row
     * position stored in the checkbox tag.
     */
    private final CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener
            = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Outside edit mode the check change is ignored, so checkboxes redrawn or cleared by
            // setEditMode do not touch the lists.
            if (!mIsEditMode) {
                return;
            }

            Object tag = buttonView.getTag();
            if (tag instanceof Integer) {
                int pos = (int) tag;
                HostAppLog.d(TAG, "onCheckedChanged: pos: " + pos
                        + ", isChecked: " + isChecked);
                AnytimeTalkMemberListAdapter.ListItem item
                        = mAdapter.getAnytimeTalkMemberListAdapter().getItem(pos);
                // Rows that are not valid or not selectable are skipped, and both selection lists
                // stay as they are.
                if (item != null && item.mIsValid && item.mIsSelectable) {
                    item.mIsSelected = isChecked;
                    if (item.mIsSelected) {
                        // A row that has user info and no invited id counts as a real member and
                        // goes into mSelectedUserList; any other row is tracked by its invited id.
                        if (item.mUserInfo != null
                                && !mSelectedUserList.contains(item.mUserInfo.getId())
                                && item.mInvitedId == null) {
                            mSelectedUserList.add(item.mUserInfo.getId());
                        } else if (!mSelectedInvitedList.contains(item.mInvitedId)) {
                            mSelectedInvitedList.add(item.mInvitedId);
                        }
                    } else {
                        if (item.mUserInfo != null
                                && mSelectedUserList.contains(item.mUserInfo.getId())
                                && item.mInvitedId == null) {
                            mSelectedUserList.remove(item.mUserInfo.getId());
                        } else if (mSelectedInvitedList.contains(item.mInvitedId)) {
                            mSelectedInvitedList.remove(item.mInvitedId);
                        }
                    }
                }
            }
        }
    };

    /**
     * Any connect or disconnect only redraws the list, so rows that depend on the accessory show
     * its current state.
     */
    private final AccessoryConnectionStateListener mAccessoryStateListener
            = new AccessoryConnectionStateListener() {
        @Override
        public void onAccessoryConnected() {
            notifyDataSetChangedOnUiThread();
        }

        @Override
        public void onAccessoryDisconnected() {
            notifyDataSetChangedOnUiThread();
        }
    };

    /**
     * Leaves groups one after another: each SUCCEEDED result checks the group list again and
     * passes this same callback to leave the next first group. Once no group is left, it opens the
     * setup flow and finishes the activity. Any result other than SUCCEEDED stops the chain with
     * no navigation.
     */
    private final LeaveGroupCallback mLeaveAllGroupCallback = new LeaveGroupCallback() {
        @Override
        public void onResult(@NonNull ResultType type, @Nullable String groupId) {
            // Reads the activity into a local once, because onDetach may null the field while this
            // callback runs off the fragment lifecycle.
            final Activity activity = mActivity;
            if (activity == null) {
                return;
            }

            switch (type) {
                case SUCCEEDED:
                    // The cached group items are cleared on each successful leave, before checking
                    // whether more groups are left.
                    AnytimeTalkGroupItem.clearList();
                    List<Group> groupList = mAnytimeTalkVoiceController.getGroups();
                    if (groupList != null && groupList.size() > 0) {
                        Group targetGroup = groupList.get(0);
                        // Returning here defers navigation until the recursive leave reports that
                        // the last group is gone; for example, with two groups this callback runs
                        // three times and only the third call navigates.
                        mAnytimeTalkVoiceController.leaveGroup(targetGroup.getId(), this);
                        return;
                    }

                    // Without an account name, no setup screen opens and only an error is logged,
                    // but the activity below is still finished.
                    String accountName = getAnytimeTalkSettings().getGoogleAccount();
                    if (accountName != null) {
                        if (mIsCreateNewGroup) {
                            AnytimeTalkSetupBaseActivity.gotoCreateGroup(activity, true,
                                    accountName, null);
                        } else {
                            AnytimeTalkSetupBaseActivity.gotoQrCodeScanActivity(activity, false, accountName);
                        }
                    } else {
                        HostAppLog.e(TAG, "Google account name is null");
                    }

                    // The settings activity is closed in both outcomes, so the setup screen (if
                    // one was started) takes its place.
                    activity.finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The order here matters: the member list manager must exist before SettingsWrapAdapter is
     * built, because its constructor reads own user info and builds the settings rows, and the
     * adapter must be set before setEditMode, which calls into it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        mApplicationContext = mActivity.getApplicationContext();
        ListView listView = getListView();
        listView.setLongClickable(true);
        listView.setOnItemLongClickListener(mOnItemLongClickListener);
        listView.setDivider(null);
        mAnytimeTalkMemberListManager = new AnytimeTalkMemberListManager(mActivity);
        mAdapter = new SettingsWrapAdapter(mActivity);
        setListAdapter(mAdapter);
        mAdapter.setOnCheckedChangeListener(mOnCheckedChangeListener);
        // Syncs the member adapter and selection state with the current mode; on first creation
        // mIsEditMode is false, so this clears everything.
        setEditMode(mIsEditMode);
        mMyUserInfo = mAnytimeTalkMemberListManager.getMyUserInfo();
        // The feature registry returns the accessory controller for this key; the cast assumes
        // that type.
        mAccessoryController =
                (AccessoryController) Feature.get("hdl_feature_accessory", mActivity);
        mAccessory = mAccessoryController.getLastAccessory();
        mAccessory.registerConnectionStateListener(mAccessoryStateListener);

        // The initial mode goes straight to the activity so that its UI agrees with the list from
        // the start.
        if (mActivity instanceof OnEditModeChangedListener) {
            mOnEditModeChangedListener = (OnEditModeChangedListener) mActivity;
            mOnEditModeChangedListener.onEditModeChanged(mIsEditMode);
        }
    }

    /**
     * Member updates run only between onStart and onStop, and each start refreshes the list at
     * once rather than waiting for the first callback.
     */
    @Override
    public void onStart() {
        super.onStart();
        startMemberListUpdating();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopMemberListUpdating();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mOnEditModeChangedListener = null;
        // Pairs with the registration in onActivityCreated so the accessory no longer calls into
        // this fragment's adapter after its view is gone.
        mAccessory.unregisterConnectionStateListener(mAccessoryStateListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulling the activity makes every later background callback return early instead of
        // posting to a dead activity.
        mActivity = null;
    }

    /**
     * Settings rows are dispatched by their type; any other row is treated as a member row, where
     * a tap toggles its checkbox and so drives mOnCheckedChangeListener.
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        HostAppLog.d(TAG, "onListItemClick: position=" + position + ", view=" + view);
        Object itemAtPosition = listView.getItemAtPosition(position);
        if (itemAtPosition instanceof AnytimeTalkSettingsAdapter.AnytimeTalkSettingsItem) {
            AnytimeTalkSettingsAdapter.AnytimeTalkSettingsItem item
                    = (AnytimeTalkSettingsAdapter.AnytimeTalkSettingsItem) itemAtPosition;
            switch (item.getType()) {
                case INVITE_NEW_MEMBER:
                    inviteNewMember(mActivity);
                    break;
                case NOTIFY_OFFLINE_MEMBER:
                    showNotifyOfflineMemberDialog();
                    break;
                case HOW_TO_START_TALK:
                    startHowToStartTalk();
                    break;
                case ONLINE_OFFLINE:
                    startActivity(new Intent(mActivity, AnytimeTalkOnlineOfflineSoundActivity.class));
                    break;
                case VOICE_STAMP:
                    startActivity(new Intent(mActivity, AnytimeTalkGestureSoundActivity.class));
                    break;
                // Both group entries share the same confirm-and-leave flow; only the flag differs,
                // and the leave callback reads it to pick the next screen.
                case CREATE_NEW_GROUP:
                    mIsCreateNewGroup = true;
                    showDeleteCurrentGroupConfirmDialog();
                    break;
                case JOIN_NEW_GROUP:
                    mIsCreateNewGroup = false;
                    showDeleteCurrentGroupConfirmDialog();
                    break;
                case WHAT_IS_ANYTIME_TALK:
                    startWhatIsAnytimeTalk();
                    break;
                case HOW_TO_USE_GESTURE_SOUND:
                    startHowToUseGestureSound();
                    break;
                // Section headers and the no-group row need no action; isEnabled already makes
                // sections unclickable.
                case SECTION:
                case NO_GROUP_INFO:
                default:
                    HostAppLog.d(TAG, "Unknown list item: " + item.getType() + " " + item.getTitle());
                    break;
            }
        } else { // AnytimeTalkMemberListAdapter
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.select_user);
            // The toggle runs only in edit mode on an enabled checkbox, so a tap outside edit mode
            // does nothing to the selection.
            if (checkBox != null && checkBox.isEnabled() && mIsEditMode) {
                checkBox.toggle();
            }
        }
    }

    private void startHowToStartTalk() {
        gotoHowToStartTalk();
    }

    private void startWhatIsAnytimeTalk() {
        gotoWhatIsAnytimeTalk();
    }

    private void startHowToUseGestureSound() {
        gotoHowToUseGestureSound();
    }

    /**
     * Public so that code holding this fragment can open the same guide; the settings row reaches
     * it through startHowToStartTalk.
     */
    public void gotoHowToStartTalk() {
        mAnytimeTalkVoiceController.startActivity(ActivityStarter.ActivityKind.HOW_TO_START_TALK_FROM_SETTINGS);
    }

    private void gotoWhatIsAnytimeTalk() {
        mAnytimeTalkVoiceController.startActivity(ActivityStarter.ActivityKind.WHAT_IS_ANYTIME_TALK);
    }

    private void gotoHowToUseGestureSound() {
        mAnytimeTalkVoiceController.startActivity(ActivityStarter.ActivityKind.HOW_TO_USE_GESTURE_SOUND);
    }

    /**
     * The dialog is shown under a fixed tag through the fragment manager; callOfflineMember is the
     * public entry point left for it.
     */
    private void showNotifyOfflineMemberDialog() {
        DialogUtil.show(new NotifyOfflineMemberDialog(), getFragmentManager(),
                "notify_offline_members_dialog");
    }

    /**
     * Sends the offline-member message for the target group. With no target group, or no own user
     * info in it, both guest id and name stay empty strings, the message is built from the empty
     * id, and the controller still gets a null group id.
     */
    public void callOfflineMember() {
        String groupId = mAnytimeTalkVoiceController.getTargetGroupId();

        String guestId = "";
        String guestName = "";
        if (groupId != null) {
            UserInfo member = mAnytimeTalkVoiceController.getMyUserInfo(groupId);
            if (member != null) {
                guestId = member.getId();
                guestName = member.getDisplayName();
            }
        }

        HostAppLog.d(TAG, "callOfflineMember from " + guestId + "/" + guestName);
        String message = OfflineMessageUtil.createOfflineMessage(mApplicationContext, guestId);
        mAnytimeTalkVoiceController.callOfflineMember(groupId, message);

        // The "sent" toast appears right after the controller call, without waiting for any
        // delivery result.
        showToast(getAppText(R.string.strings_att_message_sent_txt), Toast.LENGTH_LONG);
    }

    /**
     * With no group to leave there is nothing to confirm, so the flow skips the dialog and goes
     * straight to the leave step.
     */
    private void showDeleteCurrentGroupConfirmDialog() {
        if (getTargetGroup() == null) {
            HostAppLog.d(TAG, "Skip dialog since no target group to be deleted");
            leaveCurrentGroup();
            return;
        }
        DialogUtil.show(new DeleteCurrentGroupDialog(), getFragmentManager(),
                "delete_current_group_dialog");
    }

    /**
     * Starts the leave chain. With no group left, it calls the callback directly with SUCCEEDED so
     * navigation still happens. A group whose id is null leaves the flow stuck with no callback at
     * all.
     */
    public void leaveCurrentGroup() {
        Group targetGroup = getTargetGroup();
        if (targetGroup == null) {
            HostAppLog.d(TAG, "Left all groups already");
            mLeaveAllGroupCallback.onResult(LeaveGroupCallback.ResultType.SUCCEEDED, null);
            return;
        }
        String targetGroupId = targetGroup.getId();
        if (targetGroupId != null) {
            mAnytimeTalkVoiceController.leaveGroup(targetGroupId, mLeaveAllGroupCallback);
        }
    }

    /**
     * Inviting needs an account name: without it a login-failed toast is shown; otherwise the
     * setup activity opens in invite mode (false) for the current target group id.
     */
    private void inviteNewMember(Activity activity) {
        HostAppLog.d(TAG, "inviteNewMember");
        String accountName = getAnytimeTalkSettings().getGoogleAccount();
        if (accountName == null) {
            HostAppLog.e(TAG, "Google account name is null");
            showToast(getAppString(R.string.strings_att_initial_setup_login_failed_toast_txt), Toast.LENGTH_LONG);
        } else {
            String groupId = mAnytimeTalkVoiceController.getTargetGroupId();
            AnytimeTalkSetupBaseActivity.gotoCreateGroup(activity, false, accountName, groupId);
        }
    }

    /**
     * Only the first entry of the controller's group list counts as the current group; an empty or
     * null list gives null.
     */
    @Nullable
    private Group getTargetGroup() {
        List<Group> groupList = mAnytimeTalkVoiceController.getGroups();
        if (groupList != null && groupList.size() > 0) {
            return groupList.get(0);
        }
        return null;
    }

    /**
     * Created lazily from the application context, so it can only work after onActivityCreated has
     * set mApplicationContext.
     */
    private AnytimeTalkSettings getAnytimeTalkSettings() {
        if (mAnytimeTalkSettings == null) {
            mAnytimeTalkSettings
                    = new AnytimeTalkSettings(mApplicationContext);
        }
        return mAnytimeTalkSettings;
    }

    /**
     * True when at least one member or pending invite is selected; both lists are emptied whenever
     * edit mode ends.
     */
    public boolean hasSelectedUser() {
        return mSelectedUserList.size() > 0 || mSelectedInvitedList.size() > 0;
    }

    /**
     * Removes every selected member and pending invite. Both lists are copied and cleared first,
     * so the loops run on snapshots that manager callbacks cannot change.
     */
    public void removeSelectedUsers() {
        HostAppLog.d(TAG, "removeSelectedUsers");
        List<String> selectedUsers = new ArrayList<>(mSelectedUserList);
        mSelectedUserList.clear();

        UserInfo myUserInfo = mAnytimeTalkMemberListManager.getMyUserInfo();
        // If the user selected themselves, Anytime Talk is switched off in settings and their own
        // id moves to the end of the list, so the other members are removed before the user
        // leaves.
        if (myUserInfo != null && selectedUsers.contains(myUserInfo.getId())) {
            getAnytimeTalkSettings().setAnytimeTalkEnabled(false);
            selectedUsers.remove(myUserInfo.getId());
            selectedUsers.add(myUserInfo.getId());
        }
        for (String id : selectedUsers) {
            HostAppLog.d(TAG, "Remove user: " + id);
            mAnytimeTalkMemberListManager.removeUser(id);
        }

        List<String> selectedInvitedList = new ArrayList<>(mSelectedInvitedList);
        mSelectedInvitedList.clear();
        for (String invitedId : selectedInvitedList) {
            // The guest id is read before the invite is removed, because once the invite is gone
            // the id may no longer resolve.
            int guestId = mAnytimeTalkMemberListManager.getGuestIdFromInvitedId(invitedId);
            HostAppLog.d(TAG, "Remove invited id: " + invitedId
                    + ", guest id: " + guestId);

            // The invite is removed even when it has no guest id; only the group item removal
            // needs a guest id of at least GUEST_ID_START.
            mAnytimeTalkMemberListManager.removeInvitedId(invitedId);
            // Invites whose guest id is below GUEST_ID_START have no group item to drop, so the
            // loop moves on to the next one.
            if (guestId < AnytimeTalkVoiceController.GUEST_ID_START) {
                continue;
            }
            AnytimeTalkGroupItem.removeUser(String.valueOf(guestId));
        }
    }

    /**
     * Toggles edit mode, tells the host activity, and rebuilds the settings rows, which
     * setSettingsItem leaves empty while edit mode is on.
     */
    public void performLongClick() {
        setEditMode(!mIsEditMode);
        if (mOnEditModeChangedListener != null) {
            mOnEditModeChangedListener.onEditModeChanged(mIsEditMode);
        }
        mAdapter.setSettingsItem();
    }

    private void setEditMode(boolean isEditMode) {
        HostAppLog.d(TAG, "setEditMode: isEditMode=" + isEditMode);
        mIsEditMode = isEditMode;
        // Leaving edit mode drops all selections, both in the id lists and in the row flags, so
        // the next edit session starts empty.
        if (!mIsEditMode) { // When editMode is finished.
            mSelectedUserList.clear();
            mSelectedInvitedList.clear();
            mAdapter.clearMemberListSelected();
        }
        mAdapter.setEditMode(isEditMode);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Refreshes once at once, then rebuilds on every manager callback; a change in own online
     * state also updates the cached state that gates long-press and the notify row.
     */
    private void startMemberListUpdating() {
        updateMemberList();
        mAnytimeTalkMemberListManager
                .startListen(new AnytimeTalkMemberListManager.Callback() {
                    @Override
                    public void onMemberStateChanged(@NonNull String groupId) {
                        updateMemberList();
                        updateSettingsList();
                    }

                    @Override
                    public void onGroupProtected(@NonNull String groupId) {
                    }

                    @Override
                    public void onMyOnlineStateChanged(@NonNull String groupId, OnlineState state) {
                        updateMemberList();
                        updateSettingsList();
                        updateOnlineState(state);
                    }
                });
    }

    private void stopMemberListUpdating() {
        mAnytimeTalkMemberListManager.stopListen();
    }

    /**
     * Rebuilds the member rows on the UI thread in a fixed order: own row first, then the other
     * members, then pending invites, then, for an owner only, empty guest slots, with the whole
     * list sorted by guest id.
     */
    private void updateMemberList() {
        HostAppLog.d(TAG, "updateMemberList");
        final Activity activity = mActivity;
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnytimeTalkMemberListAdapter anytimeTalkMemberListAdapter
                        = mAdapter.getAnytimeTalkMemberListAdapter();
                // Change notices are paused for the whole rebuild so the ListView sees one change
                // at the end, not one per row.
                anytimeTalkMemberListAdapter.setNotifyOnChange(false);
                anytimeTalkMemberListAdapter.clear();

                mMyUserInfo = mAnytimeTalkMemberListManager.getMyUserInfo();
                String userId = null;

                if (mMyUserInfo != null) {
                    userId = mMyUserInfo.getId();
                    AnytimeTalkMemberListAdapter.ListItem listItem =
                            new AnytimeTalkMemberListAdapter.ListItem(mMyUserInfo);
                    listItem.mIsMyself = true;
                    anytimeTalkMemberListAdapter.setItem(listItem);
                }

                List<UserInfo> userList = mAnytimeTalkMemberListManager.getUserList();
                if (userList != null) {
                    for (UserInfo userInfo : userList) {
                        if (userInfo == null) {
                            continue;
                        }

                        // Skips the own entry in the manager's user list, since it was already
                        // added as the own row.
                        if (userId != null && userId.equals(userInfo.getId())) {
                            continue;
                        }
                        anytimeTalkMemberListAdapter
                                .setItem(new AnytimeTalkMemberListAdapter.ListItem(userInfo));
                    }
                }

                List<String> invitedIdList = mAnytimeTalkMemberListManager.getInvitedIdList();
                if (invitedIdList != null) {
                    for (String invitedId : invitedIdList) {
                        if (TextUtils.isEmpty(invitedId)) {
                            continue;
                        }

                        int guestId = mAnytimeTalkMemberListManager.getGuestIdFromInvitedId(invitedId);
                        // Invites without a guest id of at least GUEST_ID_START get no row.
                        if (guestId < AnytimeTalkVoiceController.GUEST_ID_START) {
                            continue;
                        }

                        String displayName = getAppString(R.string.strings_att_guest_txt, guestId)
                                + " (" +  getAppString(R.string.strings_att_invite_status_txt)
                                + ")";

                        // A pending invite is shown as an offline pseudo-user with an empty id;
                        // mInvitedId set below is what onCheckedChanged and removeSelectedUsers
                        // use to spot it.
                        UserInfo userInfo = new UserInfo("", displayName,
                                OnlineState.OFFLINE, false, guestId);
                        AnytimeTalkMemberListAdapter.ListItem listItem
                                = new AnytimeTalkMemberListAdapter.ListItem(userInfo);
                        listItem.mInvitedId = invitedId;
                        anytimeTalkMemberListAdapter.add(listItem);
                    }
                }

                // Only an owner sees empty guest slots; sorting with GuestIdComparator then puts
                // members, invites and empty slots in guest-id order.
                if ((mMyUserInfo != null) && mMyUserInfo.isOwner()) {
                    appendOpenGuests(anytimeTalkMemberListAdapter);
                    anytimeTalkMemberListAdapter.sort(new GuestIdComparator());
                }

                anytimeTalkMemberListAdapter.setNotifyOnChange(true);
                anytimeTalkMemberListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Adds an offline placeholder row for each guest id from 1 to 4 that no row holds yet. For
     * example, rows with guest ids 1 and 3 get placeholders for 2 and 4. The count is read once,
     * so placeholders added in this loop are not scanned again, which is fine since each id is
     * checked only once.
     */
    private void appendOpenGuests(AnytimeTalkMemberListAdapter adapter) {
        int count = adapter.getCount();
        for (int guestId = 1; guestId < 5; guestId++) {
            boolean used = false;
            for (int index = 0; index < count; index++) {
                AnytimeTalkMemberListAdapter.ListItem listItem = adapter.getItem(index);
                if (listItem == null) {
                    continue;
                }

                // Assumes every row in the adapter has non-null user info, which holds for the
                // rows that updateMemberList builds.
                if (listItem.mUserInfo.getGuestId() == guestId) {
                    used = true;
                    break;
                }
            }

            HostAppLog.d(TAG, "guestId:" + guestId + " used:" + used);
            if (!used) {
                adapter.add(new AnytimeTalkMemberListAdapter.ListItem(
                        new UserInfo("",
                                getAppString(R.string.strings_att_guest_txt, guestId),
                                OnlineState.OFFLINE, false, guestId)));
            }
        }
    }

    /**
     * Rebuilds the settings rows on the UI thread; owner status and edit mode may have changed,
     * and both decide which rows appear.
     */
    private void updateSettingsList() {
        HostAppLog.d(TAG, "updateSettingsList");
        final Activity activity = mActivity;
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.setSettingsItem();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Caches the new own online state in the wrapping adapter on the UI thread; isEnabled and the
     * long-press listener read that cache.
     */
    private void updateOnlineState(final OnlineState onlineState) {
        HostAppLog.d(TAG, "updateOnlineState");
        final Activity activity = mActivity;
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.setOnlineStateChanged(onlineState);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Redraws with no data change, so rows re-read state that lives outside the adapters, such as
     * the accessory connection.
     */
    private void notifyDataSetChangedOnUiThread() {
        final Activity activity = mActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows the toast on the UI thread so callers on a callback thread can use it; once the
     * fragment is detached, no toast is shown.
     */
    private void showToast(final CharSequence text, final int duration) {
        final Activity activity = mActivity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, text, duration).show();
                }
            });
        }
    }

    /**
     * Lays one list out as a header row, then either the member rows or a single no-group row,
     * then the settings rows. For example, with 3 members and 10 settings rows the count is 1 + 3
     * + 10 = 14, and position 5 becomes 5 - 1 = 4, which is not below 3, so 4 - 3 = 1 points to
     * settings row 1. With no members, the count is 1 + 1 + 10 = 12 and position 2 is settings row
     * 0.
     */
    private class SettingsWrapAdapter extends BaseAdapter {
        private static final int GROUP_MEMBER_NO_GROUP_ITEM_SIZE = 1;
        private static final int GROUP_MEMBER_HEADER_ITEM_SIZE = 1;
        private final AnytimeTalkMemberListAdapter mMemberListAdapter;
        private final AnytimeTalkSettingsAdapter mSettingsAdapter;
        private final AnytimeTalkSettingsAdapter.AnytimeTalkSettingsItem mCurrentChatGroup;
        private final AnytimeTalkSettingsAdapter.AnytimeTalkSettingsItem mNoGroupInfo;
        /**
         * Registered on both inner adapters so that any change there is passed on to this
         * adapter's own observers, that is, the ListView.
         */
        private final DataSetObserver mDataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };
        /**
         * Starts as OFFLINE, so long-press and the notify row stay off until an ONLINE state is
         * reported.
         */
        private OnlineState mOnlineState = OnlineState.OFFLINE;

        /**
         * setSettingsItem runs before the two fixed rows are assigned; it does not use them, but
         * it does read mIsEditMode and the member list manager, which the fragment must set up
         * first.
         */
        SettingsWrapAdapter(Context context) {
            mMemberListAdapter = new AnytimeTalkMemberListAdapter(context,
                    AnytimeTalkMemberListAdapter.ListType.EDITABLE);
            mMemberListAdapter.registerDataSetObserver(mDataSetObserver);
            mSettingsAdapter = new AnytimeTalkSettingsAdapter(context);
            mSettingsAdapter.registerDataSetObserver(mDataSetObserver);
            setSettingsItem();
            mCurrentChatGroup = new AnytimeTalkSettingsAdapter.AnytimeTalkSettingsItem(
                    AnytimeTalkSettingsAdapter.SettingsType.SECTION,
                    getAppString(R.string.strings_att_joined_group_member_txt));
            mNoGroupInfo = new AnytimeTalkSettingsAdapter.AnytimeTalkSettingsItem(
                    AnytimeTalkSettingsAdapter.SettingsType.NO_GROUP_INFO,
                    getAppString(R.string.strings_att_no_group_txt));

            UserInfo info = mAnytimeTalkMemberListManager.getMyUserInfo();
            if (info != null) {
                setOnlineStateChanged(info.getOnlineState());
            }
        }

        @Override
        public int getCount() {
            int groupCount = mMemberListAdapter.getCount();
            if (groupCount == 0) {
                groupCount = GROUP_MEMBER_NO_GROUP_ITEM_SIZE;
            }
            return GROUP_MEMBER_HEADER_ITEM_SIZE
                    + groupCount
                    + mSettingsAdapter.getCount();
        }

        /**
         * Uses the same position mapping as getCount, getView and getItemViewType, and all four
         * must change together if the layout changes.
         */
        @Override
        public Object getItem(int position) {
            if (position < GROUP_MEMBER_HEADER_ITEM_SIZE) {
                return mCurrentChatGroup;
            }
            position -= GROUP_MEMBER_HEADER_ITEM_SIZE;

            final int memberListSize = mMemberListAdapter.getCount();
            if (memberListSize == 0) {
                if (position < GROUP_MEMBER_NO_GROUP_ITEM_SIZE) {
                    return mNoGroupInfo;
                }
                position -= GROUP_MEMBER_NO_GROUP_ITEM_SIZE;
            } else if (position < memberListSize) {
                return mMemberListAdapter.getItem(position);
            } else {
                position -= memberListSize;
            }
            return mSettingsAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Group member list
            if (position < GROUP_MEMBER_HEADER_ITEM_SIZE) {
                return mSettingsAdapter.getView(mCurrentChatGroup, convertView, parent);
            }
            position -= GROUP_MEMBER_HEADER_ITEM_SIZE;

            final int memberListSize = mMemberListAdapter.getCount();
            if (memberListSize == 0) {
                // Same test as position < GROUP_MEMBER_NO_GROUP_ITEM_SIZE in the sibling methods,
                // written here with a literal zero.
                if (position == 0) {
                    return mSettingsAdapter.getView(mNoGroupInfo, convertView, parent);
                }
                position -= GROUP_MEMBER_NO_GROUP_ITEM_SIZE;
            } else if (position < memberListSize) {
                return mMemberListAdapter.getView(position, convertView, parent);
            } else {
                position -= memberListSize;
            }

            // Settings.
            return mSettingsAdapter.getView(position, convertView, parent);
        }

        /**
         * Settings types take 0 to n-1 and member types are shifted up by n, so the two adapters
         * never share a type and views are not recycled across them. For example, with 3 settings
         * types a member type of 1 becomes 4.
         */
        @Override
        public int getItemViewType(int position) {
            if (position < GROUP_MEMBER_HEADER_ITEM_SIZE) {
                return mSettingsAdapter.getItemViewType(mCurrentChatGroup);
            }
            position -= GROUP_MEMBER_HEADER_ITEM_SIZE;

            final int memberListSize = mMemberListAdapter.getCount();
            if (memberListSize == 0) {
                if (position < GROUP_MEMBER_NO_GROUP_ITEM_SIZE) {
                    return mSettingsAdapter.getItemViewType(mNoGroupInfo);
                }
                position -= GROUP_MEMBER_NO_GROUP_ITEM_SIZE;
            } else if (position < memberListSize) {
                return mSettingsAdapter.getViewTypeCount() + mMemberListAdapter.getItemViewType(position);
            } else {
                position -= memberListSize;
            }
            return mSettingsAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mSettingsAdapter.getViewTypeCount() + mMemberListAdapter.getViewTypeCount();
        }

        /**
         * The notify-offline row is enabled only when the own state is not OFFLINE, the user list
         * has more than one entry, and at least one entry is offline. Section headers are
         * disabled, and every other row is enabled.
         */
        @Override
        public boolean isEnabled(int position) {
            Object item = getItem(position);
            OnlineState myState = getMyOnlineState();
            if (item instanceof AnytimeTalkSettingsAdapter.AnytimeTalkSettingsItem) {
                AnytimeTalkSettingsAdapter.AnytimeTalkSettingsItem settingsItem
                        = (AnytimeTalkSettingsAdapter.AnytimeTalkSettingsItem) item;
                switch (settingsItem.getType()) {
                    case NOTIFY_OFFLINE_MEMBER:
                        if (myState == OnlineState.OFFLINE) {
                            return false;
                        }
                        List<UserInfo> userList = mAnytimeTalkMemberListManager.getUserList();
                        // A list of one holds only the user, so there is nobody else to notify.
                        if (userList == null || userList.size() <= 1) { // Check only guests except my info
                            return false;
                        }

                        for (UserInfo info : userList) {
                            if (info.getOnlineState() == OnlineState.OFFLINE) {
                                return true;
                            }
                        }

                        return false;
                    default:
                }
            }

            return !(item instanceof AnytimeTalkSettingsAdapter.AnytimeTalkSettingsItem
                    && ((AnytimeTalkSettingsAdapter.AnytimeTalkSettingsItem) item).getType()
                    == AnytimeTalkSettingsAdapter.SettingsType.SECTION);
        }

        /**
         * Must be false because section headers and, at times, the notify row are disabled.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * In edit mode the settings part is emptied, leaving only the header and the member rows.
         * Otherwise the full menu is rebuilt, and the invite row appears only when the user owns
         * the group.
         */
        private void setSettingsItem() {
            if (mIsEditMode) {
                mSettingsAdapter.clear();
                return;
            }
            ArrayList<AnytimeTalkSettingsAdapter.AnytimeTalkSettingsItem> settings
                    = new ArrayList<>();
            settings.add(new AnytimeTalkSettingsAdapter.AnytimeTalkSettingsItem(
                    AnytimeTalkSettingsAdapter.SettingsType.NOTIFY_OFFLINE_MEMBER,
                    getAppString(R.string.strings_att_invite_offline_member_txt)));

            UserInfo me = mAnytimeTalkMemberListManager.getMyUserInfo();
            if ((me != null) && me.isOwner()) {
                settings.add(new AnytimeTalkSettingsAdapter.AnytimeTalkSettingsItem(
                        AnytimeTalkSettingsAdapter.SettingsType.INVITE_NEW_MEMBER,
                        getAppString(R.string.strings_att_initial_setup_creating_group_txt)));
            }

            settings.add(new AnytimeTalkSettingsAdapter.AnytimeTalkSettingsItem(
                    AnytimeTalkSettingsAdapter.SettingsType.SECTION,
                    getAppString(R.string.strings_att_sound_settings_txt)));
            settings.add(new AnytimeTalkSettingsAdapter.AnytimeTalkSettingsItem(
                    AnytimeTalkSettingsAdapter.SettingsType.ONLINE_OFFLINE,
                    getAppString(R.string.strings_att_settings_voice_stamp_recording_room_in_out_txt)));
            settings.add(new AnytimeTalkSettingsAdapter.AnytimeTalkSettingsItem(
                    AnytimeTalkSettingsAdapter.SettingsType.VOICE_STAMP,
                    getAppString(R.string.strings_att_settings_main_voice_stamp_txt)));

            settings.add(new AnytimeTalkSettingsAdapter.AnytimeTalkSettingsItem(
                    AnytimeTalkSettingsAdapter.SettingsType.SECTION,
                    getAppString(R.string.strings_att_group_settings_txt)));
            settings.add(new AnytimeTalkSettingsAdapter.AnytimeTalkSettingsItem(
                    AnytimeTalkSettingsAdapter.SettingsType.CREATE_NEW_GROUP,
                    getAppString(R.string.strings_att_settings_main_create_new_group_txt)));
            settings.add(new AnytimeTalkSettingsAdapter.AnytimeTalkSettingsItem(
                    AnytimeTalkSettingsAdapter.SettingsType.JOIN_NEW_GROUP,
                    getAppString(R.string.strings_att_settings_main_join_group_txt)));

            settings.add(new AnytimeTalkSettingsAdapter.AnytimeTalkSettingsItem(
                    AnytimeTalkSettingsAdapter.SettingsType.SECTION,
                    getAppString(R.string.strings_att_settings_guide_txt)));
            settings.add(new AnytimeTalkSettingsAdapter.AnytimeTalkSettingsItem(
                    AnytimeTalkSettingsAdapter.SettingsType.WHAT_IS_ANYTIME_TALK,
                    getAppString(R.string.strings_att_guide_what_is_anytime_talk_txt)));
            settings.add(new AnytimeTalkSettingsAdapter.AnytimeTalkSettingsItem(
                    AnytimeTalkSettingsAdapter.SettingsType.HOW_TO_START_TALK,
                    getAppString(R.string.strings_att_settings_main_how_to_start_talk_txt)));
            settings.add(new AnytimeTalkSettingsAdapter.AnytimeTalkSettingsItem(
                    AnytimeTalkSettingsAdapter.SettingsType.HOW_TO_USE_GESTURE_SOUND,
                    getAppString(R.string.strings_att_send_sounds_head_gesture_txt)));

            // Notices are turned off for the clear, then back on before addAll, so the refill
            // produces a single change notice instead of an extra empty state.
            mSettingsAdapter.setNotifyOnChange(false);
            mSettingsAdapter.clear();
            mSettingsAdapter.setNotifyOnChange(true);
            mSettingsAdapter.addAll(settings);
        }

        void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
            mMemberListAdapter.setOnCheckedChangeListener(listener);
        }

        void setEditMode(boolean isEditMode) {
            mMemberListAdapter.setEditMode(isEditMode);
        }

        /**
         * Resets only the row flags; setEditMode redraws the list right after calling this.
         */
        void clearMemberListSelected() {
            int groupCount = mMemberListAdapter.getCount();
            for (int i = 0; i < groupCount; i++) {
                AnytimeTalkMemberListAdapter.ListItem listItem = mMemberListAdapter.getItem(i);
                if (listItem != null) {
                    listItem.mIsSelected = false;
                }
            }
        }

        AnytimeTalkMemberListAdapter getAnytimeTalkMemberListAdapter() {
            return mMemberListAdapter;
        }

        /**
         * The state is kept here for isEnabled and the long-press check, and also passed to the
         * settings adapter so its rows can show it.
         */
        void setOnlineStateChanged(final OnlineState onlineState) {
            mOnlineState = onlineState;
            mSettingsAdapter.setOnlineState(onlineState);
        }

        OnlineState getMyOnlineState() {
            return mOnlineState;
        }
    }
}
