/*
 * Runs the settings screen of the voice-talk feature. It gets the feature controller, listens to
 * its connection events to update a member list adapter, and mirrors an edit mode that the
 * settings fragment reports. Edit mode changes the toolbar color, the title and which menu items
 * show, and Home and Back leave it before doing anything else. Confirmation dialogs report OK
 * through onDialogOk by tag, which either calls the fragment or starts sign-out. Sign-out clears
 * the setup state and shows a waiting dialog. The result callback then either wipes the stored
 * account data and opens the first page, or restores the setup state.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.app.SignOutCallback;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.ActivityStarter;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkSettings;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.BaseConnectionEventListener;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.adapter.AnytimeTalkMemberListAdapter;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AboutAnytimeTalkDialog;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkSettingsFragment;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkSimpleDialogBase;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.PrivacyPolicyDialog;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.RemoveUserConfirmationDialog;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.SignOutConfirmationDialog;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.WaitingMessageDialogCreator;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkGroupItem;
import com.velnenor.hdl.features.anytimetalk.voice.utils.DialogUtil;

public class AnytimeTalkSettingsActivity extends AppCompatActivity
    implements AnytimeTalkSettingsFragment.OnEditModeChangedListener, AnytimeTalkSimpleDialogBase.Callback {
    /**
     * HostAppLog.d takes this Class object as its tag, so every log line here is labelled with
     * this activity class.
     */
    private static final Class<AnytimeTalkSettingsActivity> LOG_TAG = AnytimeTalkSettingsActivity.class;

    /**
     * onDialogOk switches on these tag strings. A dialog shown under any other tag gets no action
     * when OK is pressed.
     */
    public static final String DIALOG_TAG_DELETE_CURRENT_GROUP = "delete_current_group_dialog";
    public static final String DIALOG_TAG_PRIVACY_POLICY = "privacy_policy_dialog";
    public static final String DIALOG_TAG_NOTIFY_OFFLINE_MEMBERS = "notify_offline_members_dialog";
    private static final String DIALOG_TAG_REMOVE_USER_CONF = "remove_user_confirmation_dialog";
    private static final String DIALOG_TAG_SIGNOUT_CONF = "sign_out_confirmation_dialog";

    /**
     * Changes only in onEditModeChanged. The Home handler, onBackPressed and updateAllText read it
     * to pick behaviour and the title.
     */
    private boolean mIsEditMode;
    private Toolbar mToolbar;
    private Window mWindow;
    /**
     * Created once in onResume, shown just before sign-out starts, and dismissed when the result
     * arrives, when sign-out cannot start, or in onDestroy.
     */
    private Dialog mWaitingMessageDialog;

    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;
    private AnytimeTalkSettings mAnytimeTalkSettings;
    private AnytimeTalkMemberListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anytime_talk_settings);

        // The cast assumes Feature.get returns the controller for this key. The listener
        // registered here is removed in onDestroy, so the two calls must stay paired.
        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController) Feature.get("hdl_feature_anytime_talk_voice", this);
        mAnytimeTalkVoiceController.registerConnectionEventListener(mConnectionEventListener);

        // The connection listener below changes this adapter's talking states and then notifies it
        // of the change.
        mAdapter = new AnytimeTalkMemberListAdapter(this, AnytimeTalkMemberListAdapter.ListType.EDITABLE);

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);

        mWindow = getWindow();

        setSupportActionBar(mToolbar);
        // getSupportActionBar can return null, so the Up arrow is enabled only when an action bar
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A true result means the controller found an API error and handled it. The activity only
        // logs this and keeps running.
        if (mAnytimeTalkVoiceController.handleExternalApiErrorIfNeeded(this)) {
            HostAppLog.d(LOG_TAG, "AnytimeTalk may not work by API error");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The null check builds the waiting dialog only on the first resume, so later resumes
        // reuse the same instance.
        if (mWaitingMessageDialog == null) {
            mWaitingMessageDialog = WaitingMessageDialogCreator.create(this,
                    getAppText(R.string.strings_att_please_wait_txt));
        }

        // The title is refreshed on every resume so that it matches the current edit mode.
        updateAllText();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.anytime_talk_menu, menu);

        // Menu titles come through getAppText, which passes the resource string to the controller
        // as a lookup key instead of using the string directly.
        menu.findItem(R.id.anytime_talk_personal_data)
                .setTitle(getAppText(R.string.strings_option_about_privacy_policy_txt));
        menu.findItem(R.id.action_remove_member)
                .setTitle(getAppText(R.string.strings_att_remove_member_txt));
        menu.findItem(R.id.action_sign_out)
                .setTitle(getAppText(R.string.strings_att_settings_option_menu_sign_out_txt));
        menu.findItem(R.id.about_anytime_talk)
                .setTitle(getAppText(R.string.strings_att_settings_about_txt));

        // Title and icon of the delete item are provided by the host app.
        MenuItem deleteItem = menu.findItem(R.id.anytime_talk_option_menu_delete);
        // The icon is looked up the same way: the value of a string resource is the key, and the
        // controller resolves it to a Drawable.
        deleteItem.setTitle(getAppString(R.string.strings_att_remove_member_txt));
        deleteItem.setIcon(getAppDrawable(R.string.host_att_settings_remove_member_icon));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        HostAppLog.d(LOG_TAG, "onOptionsItemSelected MenuItem = " + item);

        int itemId = item.getItemId();
        // In edit mode, Home only leaves edit mode and stays on this screen. Otherwise it opens
        // the landing view and finishes.
        if (itemId == android.R.id.home) {
            if (mIsEditMode) {
                // Finish edit mode and return to normal mode.
                performEditModeChange();
                return true;
            }

            // If not editing mode, go to landing view.
            AnytimeTalkSetupBaseActivity.gotoLandingView(this);
            // If the activity is already finishing, control falls through to the super call.
            if (!isFinishing()) {
                finish();
                return true;
            }
        } else if (itemId == R.id.action_sign_out) {
            showSignOutConfirmationDialog();
            return true;
        } else if (itemId == R.id.anytime_talk_personal_data) {
            showPrivacyPolicyDialog();
            return true;
        } else if (itemId == R.id.action_remove_member) {
            performEditModeChange();
            return true;
        } else if (itemId == R.id.anytime_talk_option_menu_delete) {
            // When no user is selected, the delete item is not consumed here and goes to the super
            // call.
            if (hasSelectedUser()) {
                showRemoveUserConfirmationDialog();
                return true;
            }
        } else if (itemId == R.id.about_anytime_talk) {
            showAboutAnytimeTalkDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each callback does its adapter work inside runOnUiThread, so the adapter changes on the UI
     * thread whatever thread delivers the event. The groupId argument is not used.
     */
    private ConnectionEventListener mConnectionEventListener =
            new BaseConnectionEventListener() {
                @Override
                public void onMyTalkStarted(@NonNull String groupId) {
                    HostAppLog.d(LOG_TAG, "onMyTalkStarted");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.updateMyTalkingStatus(AnytimeTalkVoiceController.TalkState.TALKING);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onTalkStarted(@NonNull final String groupId, @NonNull final UserInfo userInfo) {
                    HostAppLog.d(LOG_TAG, "onTalkStarted userInfo: " + userInfo);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.updateUserTalkingStatus(AnytimeTalkVoiceController.TalkState.TALKING, userInfo);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onMyTalkStopped(@NonNull String groupId) {
                    HostAppLog.d(LOG_TAG, "onMyTalkStopped");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.updateMyTalkingStatus(AnytimeTalkVoiceController.TalkState.NOT_TALKING);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onTalkStopped(@NonNull final String groupId, @NonNull final UserInfo userInfo) {
                    HostAppLog.d(LOG_TAG, "onTalkStopped userInfo: " + userInfo);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.updateUserTalkingStatus(AnytimeTalkVoiceController.TalkState.NOT_TALKING, userInfo);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }

                // An online-state change only calls invalidateOptionsMenu, which rebuilds the menu
                // through onCreateOptionsMenu.
                @Override
                public void onMyOnlineStateChanged(@NonNull String groupId, @NonNull OnlineState state) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            invalidateOptionsMenu();
                        }
                    });
                }
            };


    /**
     * The fragment calls this method. The early return ignores a repeated value, so the color,
     * title and menu are changed only on a real transition.
     */
    @Override
    public void onEditModeChanged(boolean isEditMode) {
        HostAppLog.d(LOG_TAG, "onEditModeChanged isEditMode = " + isEditMode);

        if (mIsEditMode == isEditMode) {
            return;
        }

        mIsEditMode = isEditMode;

        updateAllText();

        // The items are looked up in the toolbar's menu because the toolbar was installed as the
        // support action bar. The mToolbar null check skips the menu update when no toolbar
        // exists.
        if (mToolbar != null) {
            Menu menu = mToolbar.getMenu();
            MenuItem deleteItem = menu.findItem(R.id.anytime_talk_option_menu_delete);
            MenuItem personalDataItem = menu.findItem(R.id.anytime_talk_personal_data);
            MenuItem signOutItem = menu.findItem(R.id.action_sign_out);
            MenuItem removeUserItem = menu.findItem(R.id.action_remove_member);
            MenuItem aboutMenuItem = menu.findItem(R.id.about_anytime_talk);

            // Edit mode shows the delete item alone, and normal mode shows every item except
            // delete.
            if (isEditMode) {
                changeActionBarBackgroundColor(true);
                deleteItem.setVisible(true);
                personalDataItem.setVisible(false);
                signOutItem.setVisible(false);
                removeUserItem.setVisible(false);
                aboutMenuItem.setVisible(false);
            } else {
                changeActionBarBackgroundColor(false);
                deleteItem.setVisible(false);
                personalDataItem.setVisible(true);
                signOutItem.setVisible(true);
                removeUserItem.setVisible(true);
                aboutMenuItem.setVisible(true);
            }
        }
    }

    private void changeActionBarBackgroundColor(boolean isEditMode) {
        if (isEditMode) {
            mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.anytime_talk_settings_remove_member_toolber_color));
        } else {
            mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.anytime_talk_primary_color));
        }
    }

    /**
     * Looks the fragment up by its layout id through the framework FragmentManager. Every caller
     * checks the result for null.
     */
    private AnytimeTalkSettingsFragment getAnytimeTalkSettingsFragment() {
        return (AnytimeTalkSettingsFragment) (getFragmentManager().findFragmentById(R.id.fragment_settings));
    }

    /**
     * Edit mode is toggled through the fragment's performLongClick, not by setting mIsEditMode
     * here. The flag changes only when onEditModeChanged runs.
     */
    private void performEditModeChange() {
        AnytimeTalkSettingsFragment fragment = getAnytimeTalkSettingsFragment();
        if (fragment != null) {
            fragment.performLongClick();
        }
    }

    /**
     * Returns false if the fragment is null, not resumed or not visible, so the delete
     * confirmation appears only for a live fragment with a selection.
     */
    private boolean hasSelectedUser() {
        AnytimeTalkSettingsFragment fragment = getAnytimeTalkSettingsFragment();
        return fragment != null && fragment.isResumed() && fragment.isVisible() && fragment.hasSelectedUser();
    }

    /**
     * Uses the same resumed-and-visible check as hasSelectedUser. If the fragment no longer meets
     * it when OK is pressed, nothing is removed.
     */
    private void removeSelectedUsers() {
        AnytimeTalkSettingsFragment fragment = getAnytimeTalkSettingsFragment();
        if (fragment != null && fragment.isResumed() && fragment.isVisible()) {
            fragment.removeSelectedUsers();
        }
    }

    private void showRemoveUserConfirmationDialog() {
        AnytimeTalkSimpleDialogBase dialog = new RemoveUserConfirmationDialog();
        DialogUtil.show(dialog, getFragmentManager(), DIALOG_TAG_REMOVE_USER_CONF);
    }

    private void showPrivacyPolicyDialog() {
        AnytimeTalkSimpleDialogBase dialog = new PrivacyPolicyDialog();
        DialogUtil.show(dialog, getFragmentManager(), DIALOG_TAG_PRIVACY_POLICY);
    }


    private void showSignOutConfirmationDialog() {
        AnytimeTalkSimpleDialogBase dialog = new SignOutConfirmationDialog();
        DialogUtil.show(dialog, getFragmentManager(), DIALOG_TAG_SIGNOUT_CONF);
    }

    /**
     * A Java switch on a null String throws NullPointerException, so tag must be non-null. Unknown
     * tags, such as the one the about dialog uses, fall through and do nothing.
     */
    @Override
    public void onDialogOk(String tag) {
        AnytimeTalkSettingsFragment f = getAnytimeTalkSettingsFragment();
        switch (tag) {
            case DIALOG_TAG_NOTIFY_OFFLINE_MEMBERS:
                if (f != null) {
                    f.callOfflineMember();
                }
                break;

            case DIALOG_TAG_DELETE_CURRENT_GROUP:
                if (f != null) {
                    f.leaveCurrentGroup();
                }
                break;

            case DIALOG_TAG_REMOVE_USER_CONF:
                removeSelectedUsers();
                break;

            case DIALOG_TAG_SIGNOUT_CONF:
                // Relies on onResume having created mWaitingMessageDialog. The dialog is shown
                // before signOut so the user sees progress while sign-out runs.
                mWaitingMessageDialog.show();
                signOut();
                break;
        }
    }

    /**
     * Cancel takes no action for any dialog tag.
     */
    @Override
    public void onDialogCancel(String tag) {

    }

    private void showAboutAnytimeTalkDialog() {
        AnytimeTalkSimpleDialogBase dialog = new AboutAnytimeTalkDialog();
        // This tag has no case in onDialogOk, so OK on the about dialog triggers nothing here.
        DialogUtil.show(dialog, getFragmentManager(), "about_anytimetalk_dialog");
    }

    private void signOut() {
        // The setup state is set to false before sign-out starts. It is set back to true if the
        // controller refuses to start, or if the callback reports any result other than success.
        updateSetUpState(false);
        // The default client id is resolved through the controller in the same way as the other
        // host strings.
        String defaultWebClientId = getAppString(R.string.default_web_rtc_client_id);
        // A false return means sign-out did not start. In that case the setup state is restored
        // and the waiting dialog closed here.
        if (!mAnytimeTalkVoiceController
                .signOutWithClearData(defaultWebClientId, mSignOutCallback)) {
            // Sign-out could not be started; restore the setup state.
            updateSetUpState(true);
            mWaitingMessageDialog.dismiss();
        }
    }


    /**
     * The waiting dialog is dismissed first for every result type. Only the later UI work is
     * posted with runOnUiThread.
     */
    private SignOutCallback mSignOutCallback = new SignOutCallback() {
        @Override
        public void onResult(@NonNull SignOutCallback.ResultType resultType) {
            HostAppLog.d(LOG_TAG, "SignOut resultType = " + resultType);
            mWaitingMessageDialog.dismiss();
            switch (resultType) {
                case SIGN_OUT_SUCCEEDED:
                    HostAppLog.d(LOG_TAG, "SignOut Google and Firebase");
                    // On success the group list is cleared, and a new settings object drops the
                    // Google account and disables the feature. Then, on the UI thread, the first
                    // page opens and this activity finishes.
                    AnytimeTalkGroupItem.clearList();
                    AnytimeTalkSettings anytimeTalkSettings
                            = new AnytimeTalkSettings(AnytimeTalkSettingsActivity.this);
                    anytimeTalkSettings.setGoogleAccount(null);
                    anytimeTalkSettings.setAnytimeTalkEnabled(false);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAnytimeTalkVoiceController.startActivity(
                                    ActivityStarter.ActivityKind.FIRST_PAGE);
                            AnytimeTalkSettingsActivity.this.finish();
                        }
                    });
                    break;
                // Any result other than SIGN_OUT_SUCCEEDED restores the setup state, so the
                // feature stays marked as set up.
                default:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateSetUpState(true);
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Creates its settings object lazily, with the application context, and reuses it afterwards.
     * This is a separate instance from the one built in the sign-out callback.
     */
    private void updateSetUpState(boolean isSetUp) {
        if (mAnytimeTalkSettings == null) {
            mAnytimeTalkSettings = new AnytimeTalkSettings(getApplicationContext());
        }
        mAnytimeTalkSettings.setAnytimeTalkSetupState(isSetUp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops connection callbacks from updating the adapter of a destroyed
        // activity.
        mAnytimeTalkVoiceController.unregisterConnectionEventListener(mConnectionEventListener);
        if (mWaitingMessageDialog != null) {
            mWaitingMessageDialog.dismiss();
        }
    }

    /**
     * Like Home, Back leaves edit mode first, and only a second press in normal mode closes the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (mIsEditMode) {
            performEditModeChange();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Uses the resource string's value as a key and returns the controller's string for it.
     * getAppText and getAppDrawable below follow the same pattern for text and drawables.
     */
    private String getAppString(@StringRes int id) {
        return mAnytimeTalkVoiceController.getString(getString(id));
    }

    private CharSequence getAppText(@StringRes int id) {
        return mAnytimeTalkVoiceController.getText(getString(id));
    }

    private Drawable getAppDrawable(@StringRes int id) {
        return mAnytimeTalkVoiceController.getDrawable(getString(id));
    }

    /**
     * The title shows the remove-member text in edit mode and the settings text otherwise, both
     * looked up through the controller.
     */
    private void updateAllText() {
        setTitle(mIsEditMode
                ? getAppText(R.string.strings_att_remove_member_txt)
                : getAppText(R.string.strings_att_settings_txt));
    }
}
