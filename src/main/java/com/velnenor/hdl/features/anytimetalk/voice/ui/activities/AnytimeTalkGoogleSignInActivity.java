/*
 * Drives the Google sign-in step of the setup flow. A tap on the sign-in button first checks for
 * an API error, then shows a waiting dialog and signs out; only after a successful sign-out does
 * it start sign-in with mSignInCallback. On success, the trimmed display name is stored and then,
 * on the UI thread, the flow continues straight to the next screen or, if the account already has
 * groups, shows a rework-group dialog. That step is queued in mPendingExecutor while the activity
 * is paused and runs on resume. Confirming the dialog clears the cached group list and moves on;
 * cancelling it signs out again and stays here.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.SignInButton;
import com.velnenor.anytimetalk.voice.app.SignInCallback;
import com.velnenor.anytimetalk.voice.app.SignOutCallback;
import com.velnenor.anytimetalk.voice.group.data.Group;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkSettings;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkNoticeDialog;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkReworkGroupDialog;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkSimpleDialogBase;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.WaitingMessageDialogCreator;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkGroupItem;
import com.velnenor.hdl.features.anytimetalk.voice.utils.DialogUtil;
import com.velnenor.hdl.features.anytimetalk.voice.utils.GroupUtil;
import com.velnenor.hdl.features.anytimetalk.voice.utils.PendingExecutor;
import com.velnenor.hdl.features.anytimetalk.voice.utils.PersonalDataUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnytimeTalkGoogleSignInActivity extends AnytimeTalkSetupBaseActivity
        implements AnytimeTalkSimpleDialogBase.Callback {

    private static final Class<AnytimeTalkGoogleSignInActivity> LOG_TAG = AnytimeTalkGoogleSignInActivity.class;
    /**
     * onDialogOk and onDialogCancel compare the incoming tag against this, so only responses from
     * the rework dialog trigger any action.
     */
    private final String DIALOG_TAG_REWORK_GROUP = "rework_group_dialog";
    private String mDisplayName;

    /**
     * Set in onPause and cleared in onResume; it decides whether the post-sign-in step runs now or
     * is queued.
     */
    private boolean mIsPaused = false;      // Pause state of the current Activity.
    /**
     * Set in onDestroy and checked by the posted sign-in continuation, so nothing runs against a
     * destroyed activity.
     */
    private boolean mIsDestroyed = false;   // Destroyed state of the current Activity.
    private boolean mIsFromInvitation;
    private String mServerClientId;
    private Dialog mWaitingMessageDialog;
    /**
     * Holds tasks deferred while paused; onResume drains it and onDestroy shuts it down.
     */
    private final PendingExecutor mPendingExecutor = new PendingExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anytime_talk_google_sign_in);
        Intent intent = getIntent();
        // Defaults to false when the extra is absent. It picks the invitation or create/join route
        // in handleSignInPassed and decides whether Not now navigates anywhere.
        mIsFromInvitation = intent.getBooleanExtra("key_is_invited", false);
        // The same client id is passed to both signOut and signIn.
        mServerClientId = getAppString(R.string.default_web_rtc_client_id);
        // Created once and reused for every sign-out and sign-in attempt. It is shown before each
        // attempt and dismissed on every success, failure or refusal path, and again in onDestroy.
        mWaitingMessageDialog = WaitingMessageDialogCreator.create(this,
                getAppString(R.string.strings_att_please_wait_txt));

        SignInButton signIn = (SignInButton) findViewById(R.id.sign_in_button);
        signIn.setSize(SignInButton.SIZE_WIDE);
        signIn.setColorScheme(SignInButton.COLOR_LIGHT);
        signIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // When the controller reports that it handled an API error, nothing is started and
                // the waiting dialog is never shown.
                if (mAnytimeTalkVoiceController.handleExternalApiErrorIfNeeded()) {
                    HostAppLog.d(LOG_TAG, "cannot be started to sign in by API error");
                    return;
                }
                mWaitingMessageDialog.show();
                // Sign-in starts only from this hook, so each tap first clears the cached group
                // list and the stored account before signing in. If signIn refuses to start, the
                // dialog is dismissed and the failure toast is shown directly.
                SignOutCallback callback = new BaseSignOutCallback() {
                    @Override
                    protected void onSignOutSucceeded() {
                        if (!mAnytimeTalkVoiceController.signIn(mServerClientId, mSignInCallback)) {
                            HostAppLog.d(LOG_TAG, "Failed to sign in google and firebase");
                            dismissWaitingMessageDialog();
                            onSignInError(SignInCallback.ResultType.UNKNOWN_ERROR);
                        }
                    }
                };
                // Start to sign out.
                if (!mAnytimeTalkVoiceController.signOut(mServerClientId, callback)) {
                    // When signOut refuses to start, the dialog is dismissed here and no sign-in
                    // is attempted.
                    HostAppLog.d(LOG_TAG, "Failed to sign out google and firebase");
                    dismissWaitingMessageDialog();
                }
            }
        });

        Button notNow = (Button) findViewById(R.id.not_now_btn);
        notNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNotNow();
            }
        });
        // Runs on every onCreate, so the notice dialog is shown again whenever the activity is
        // recreated.
        showNoticeAnytimeTalkDialog();
    }

    private void setupHeaderText() {
        TextView textView = (TextView) findViewById(R.id.google_sign_in_header_text);
        textView.setText(getAppString(R.string.strings_att_initial_setup_create_account_txt));
    }

    private void setupPersonalDataLink() {
        TextView personalDataTextView = (TextView) findViewById(R.id.personal_data);
        personalDataTextView.setText(getAppText(R.string.strings_att_jnitial_setup_sign_in_message_txt));
        setPersonalDataLink(personalDataTextView);
    }

    private String checkDisplayName(String displayName) {
        List<String> splitNames = GroupUtil.splitDomainName(displayName);
        // Only the first element of the split result is kept; it becomes the stored account name
        // and is passed to the create/join screen.
        return splitNames.get(0);
    }

    private void setPersonalDataLink(TextView txtView) {
        // Spans are built over the text already in the view, so setupPersonalDataLink must set the
        // text before calling this.
        CharSequence originalText = txtView.getText();
        String regExpText = getAppString(R.string.strings_welcome_page_personal_data_txt);
        final Spannable spannableString = Spannable.Factory.getInstance().newSpannable(originalText);
        // The localized string is compiled as a regular expression, and every match becomes a
        // clickable link; if nothing matches, the text stays plain.
        final Matcher matcher = Pattern.compile(regExpText).matcher(txtView.getText());
        while (matcher.find()) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(final View view) {
                    // tap event
                    PersonalDataUtil.showAnytimeTalkPersonalDataListDialog(
                            AnytimeTalkGoogleSignInActivity.this, false);
                }
            }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        txtView.setText(spannableString);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
        txtView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Common sign-out handling for both callers. On success it clears the cached groups and the
     * stored account and then calls the subclass hook. Any other result only dismisses the waiting
     * dialog.
     */
    private abstract class BaseSignOutCallback implements SignOutCallback {

        @Override
        public void onResult(@NonNull final ResultType resultType) {
            HostAppLog.d(LOG_TAG, "SignOut resultType = " + resultType);

            switch (resultType) {
                case SIGN_OUT_SUCCEEDED: {
                    HostAppLog.d(LOG_TAG, "SignOut Google and Firebase");
                    AnytimeTalkGroupItem.clearList();
                    new AnytimeTalkSettings(AnytimeTalkGoogleSignInActivity.this)
                            .setGoogleAccount(null);
                    // For the sign-in button, this hook starts sign-in and leaves the dialog up;
                    // for the cancel path, the hook dismisses the dialog.
                    onSignOutSucceeded();
                    break;
                }
                default: {
                    dismissWaitingMessageDialog();
                    break;
                }
            }
        }

        protected abstract void onSignOutSucceeded();
    }

    /**
     * The waiting dialog is dismissed for every result; PASSED continues the flow, and every other
     * result shows the same failure toast.
     */
    private final SignInCallback mSignInCallback = new SignInCallback() {

        @Override
        public void onResult(@NonNull final SignInCallback.ResultType resultType,
                             final String userId, final String displayName) {
            HostAppLog.d(LOG_TAG, "SignIn resultType:" + resultType + " name:" + displayName + "userId:" + userId);
            dismissWaitingMessageDialog();
            switch (resultType) {
                case PASSED:
                    onSignInPassed(displayName);
                    break;
                default:
                    onSignInError(resultType);
            }
        }
    };

    private void onSignInPassed(final String displayName) {
        AnytimeTalkSettings settings = new AnytimeTalkSettings(this);
        // Kept in a field because handleSignInPassed later forwards it to the create/join screen.
        mDisplayName = checkDisplayName(displayName);
        settings.setGoogleAccount(mDisplayName);

        // The continuation shows dialogs and starts activities, so it is posted to the UI thread
        // before touching the activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ignore sign in result
                // if the Activity instance has been already destroyed to avoid NPE.
                if (mIsDestroyed) {
                    return;
                }
                Runnable continueTask = new Runnable() {
                    public void run() {
                        // A null or empty group list goes straight to the next screen; otherwise
                        // the user must first confirm through the rework dialog.
                        List<Group> groups = mAnytimeTalkVoiceController.getGroups();
                        if (groups == null || groups.isEmpty()) {
                            handleSignInPassed();
                        } else {
                            showReworkGroupDialog();
                        }
                    }
                };

                // While paused, the step is held until onResume drains the executor, so dialogs
                // and navigation happen only in the foreground.
                if (mIsPaused) {
                    mPendingExecutor.execute(continueTask);
                } else {
                    continueTask.run();
                }
            }
        });
    }

    private void onSignInError(@NonNull final SignInCallback.ResultType resultType) {
        HostAppLog.d(LOG_TAG, "Could not sign in because of " + resultType);
        // resultType is only logged; every error shows the same localized toast, posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String message = getAppString(R.string.strings_att_initial_setup_login_failed_toast_txt);
                showToast(message, Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before queued tasks run, so anything scheduled from now on runs
        // directly.
        mIsPaused = false;
        mPendingExecutor.runAllNow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPaused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsDestroyed = true;
        // Tasks still queued are handed to shutdown at destroy time, and the flag set just above
        // also stops any sign-in result posted later.
        mPendingExecutor.shutdown();
        dismissWaitingMessageDialog();
    }

    @Override
    protected void updateAllText() {
        setupHeaderText();
        setupPersonalDataLink();
        // This null check guards against a missing view, unlike the header and link setup called
        // just above.
        Button notNow = (Button) findViewById(R.id.not_now_btn);
        if (notNow != null) {
            notNow.setText(getAppString(R.string.strings_btn_not_now_txt));
        }
    }

    @Override
    protected void updateDrawables() {
        setImageDrawable((ImageView) findViewById(R.id.image_view), R.string.kizi_figure_talk_c_start);
    }

    private void showReworkGroupDialog() {
        final DialogFragment dialogFragment = new AnytimeTalkReworkGroupDialog();
        DialogUtil.show(dialogFragment, getFragmentManager(), DIALOG_TAG_REWORK_GROUP);
    }

    @Override
    public void onDialogOk(String tag) {
        // Any other tag is ignored.
        if (!tag.equals(DIALOG_TAG_REWORK_GROUP)) {
            return;
        }
        // Clean up the group list of AnytimeTalkGroupItem
        AnytimeTalkGroupItem.clearList();
        // After confirmation the flow continues exactly as for an account with no groups.
        handleSignInPassed();
    }

    @Override
    public void onDialogCancel(String tag) {
        if (!tag.equals(DIALOG_TAG_REWORK_GROUP)) {
            return;
        }
        // Cancelling reverses the sign-in: the user signs out again and stays on this screen, with
        // the dialog dismissed once sign-out ends or fails to start.
        mWaitingMessageDialog.show();
        SignOutCallback callback = new BaseSignOutCallback() {
            @Override
            protected void onSignOutSucceeded() {
                dismissWaitingMessageDialog();
            }
        };
        // Start to sign out.
        if (!mAnytimeTalkVoiceController.signOut(mServerClientId, callback)) {
            HostAppLog.d(LOG_TAG, "Failed to sign out google and firebase");
            dismissWaitingMessageDialog();
        }
    }

    private void showNoticeAnytimeTalkDialog() {
        final DialogFragment dialogFragment = new AnytimeTalkNoticeDialog();
        // The notice dialog is shown under its own tag, so its OK and cancel responses fail the
        // tag checks below and take no action.
        DialogUtil.show(dialogFragment, getFragmentManager(), "notice_anytimetalk_dialog");
    }

    private void handleSignInPassed() {
        // Check if the screen was started from an invitation or not.
        // Start the next screen depending on the previous screen.
        if (mIsFromInvitation) {
            gotoReceiveInvitationActivity(this,true);
        } else {
            gotoCreateJoinActivity(this,true, mDisplayName);
        }
        // Finishing after starting the next screen removes this one from the back stack.
        finish();
    }

    private void handleNotNow() {
        if (mIsFromInvitation) {
            // Do nothing if the previous screen is reception screen. Keep the original screen.
        } else {
            // Move to the screen to select to start the GroupCall by the current user or join by QR code.
            gotoLandingView(this);
        }
        // finish runs in both branches; from an invitation it simply returns to the screen
        // underneath.
        finish();
    }

    private void dismissWaitingMessageDialog(){
        // Called from several callbacks and from onDestroy, so it may run when the dialog is
        // already hidden.
        mWaitingMessageDialog.dismiss();
    }
}
